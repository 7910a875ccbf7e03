/*
 * Builds a view tree from one pass of an XML pull parser. Each start tag creates a view by
 * reflection and applies its own attributes. The view is then added to the top of a stack of open
 * parents, with layout params that fit that parent's class, and is pushed. Each end tag pops the
 * stack, so the last pop leaves the layout's root in top. Ids go through R.getViewID keyed by
 * path, so the same name in one layout always gives the same id, and code that finds views must
 * use the same path.
 */
package com.mobvista.sdk.framework.content;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobvista.sdk.framework.utils.ViewUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Inflates a layout XML read from the class path, as the SDK ships no Android resources. An
 * element names an android.widget class or a full class name; the attributes read are those the
 * SDK's layouts use: id, layout_width, layout_height, layout_margin, the RelativeLayout rules
 * layout_below, layout_alignBottom and layout_centerHorizontal, orientation, padding, text and
 * textColor. Sizes are match_parent, wrap_content or a number of dp.
 */
public class RemoteLayoutInflater {
    /**
     * With namespace processing on, attributes are looked up by this URI, so the layout must bind
     * the android prefix to it.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";

    private final Context mContext;

    public RemoteLayoutInflater(Context context) {
        mContext = context;
    }

    /**
     * Returns the layout's root view; given a root, the view is added to it and root is returned.
     */
    public View inflate(String path, ViewGroup root) {
        // Any parse, reflection or cast failure lands in the catch below and is rethrown as
        // IllegalArgumentException naming the path.
        try (InputStream in = RemoteLayoutInflater.class.getResourceAsStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, "utf-8");
            Deque<View> parents = new ArrayDeque<View>();
            View top = null;
            // Text, comments and other events are skipped; only start and end tags change the
            // stack.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    // Popping at each end tag keeps the stack as the chain of open elements; after
                    // the root's end tag, top holds the root view.
                    top = parents.pop();
                } else if (event == XmlPullParser.START_TAG) {
                    View view = createView(parser.getName());
                    applyAttributes(path, parser, view);
                    // Only the root has no parent, so it gets plain LayoutParams built from its
                    // own width and height.
                    ViewGroup parent = parents.isEmpty() ? null : (ViewGroup) parents.peek();
                    if (parent != null) {
                        // Params are built from the child's own attributes but typed for the
                        // parent; for example, a child of a RelativeLayout gets
                        // RelativeLayout.LayoutParams so that its rules apply.
                        parent.addView(view, createLayoutParams(path, parser, parent));
                    } else {
                        view.setLayoutParams(new ViewGroup.LayoutParams(
                                getSize(parser, "layout_width"), getSize(parser, "layout_height")));
                    }
                    parents.push(view);
                }
            }
            if (root != null) {
                // The root view keeps the plain params set when it was created, and the given
                // root, not the layout's view, is returned.
                root.addView(top);
                return root;
            }
            return top;
        } catch (Exception e) {
            throw new IllegalArgumentException("can't inflate layout " + path, e);
        }
    }

    private View createView(String name) throws Exception {
        // A name with no dot is looked up in android.widget, so "TextView" becomes
        // "android.widget.TextView"; a view from another package, such as android.view.View, needs
        // its full name.
        String className = name.contains(".") ? name : "android.widget." + name;
        // The class needs a public constructor that takes only a Context.
        return (View) Class.forName(className).getConstructor(Context.class).newInstance(mContext);
    }

    private void applyAttributes(String path, XmlPullParser parser, View view) {
        String id = parser.getAttributeValue(NS, "id");
        if (id != null) {
            view.setId(getID(path, id));
        }
        String orientation = parser.getAttributeValue(NS, "orientation");
        // The cast means orientation can only be set on a LinearLayout; any value other than
        // "vertical" gives horizontal.
        if (orientation != null) {
            ((LinearLayout) view).setOrientation("vertical".equals(orientation)
                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        String padding = parser.getAttributeValue(NS, "padding");
        if (padding != null) {
            // One value sets all four sides; per-side padding attributes are not read.
            int px = toPX(padding);
            view.setPadding(px, px, px, px);
        }
        String text = parser.getAttributeValue(NS, "text");
        // text and textColor cast the view to TextView, so they fit only TextView and its
        // subclasses, such as Button.
        if (text != null) {
            ((TextView) view).setText(text);
        }
        String textColor = parser.getAttributeValue(NS, "textColor");
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on others.
        if (textColor != null) {
            ((TextView) view).setTextColor(Color.parseColor(textColor));
        }
    }

    private ViewGroup.LayoutParams createLayoutParams(String path, XmlPullParser parser, ViewGroup parent) {
        int width = getSize(parser, "layout_width");
        int height = getSize(parser, "layout_height");
        ViewGroup.MarginLayoutParams params;
        // Only children of a RelativeLayout read layout_below, layout_alignBottom and
        // layout_centerHorizontal; under other parents these attributes are ignored.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            addRule(path, parser, rlp, "layout_below", RelativeLayout.BELOW);
            addRule(path, parser, rlp, "layout_alignBottom", RelativeLayout.ALIGN_BOTTOM);
            if ("true".equals(parser.getAttributeValue(NS, "layout_centerHorizontal"))) {
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            params = rlp;
        } else if (parent instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(width, height);
        } else {
            // Any other parent, including a FrameLayout, gets FrameLayout params.
            params = new FrameLayout.LayoutParams(width, height);
        }
        String margin = parser.getAttributeValue(NS, "layout_margin");
        if (margin != null) {
            int px = toPX(margin);
            params.setMargins(px, px, px, px);
        }
        return params;
    }

    private void addRule(String path, XmlPullParser parser, RelativeLayout.LayoutParams params,
            String attribute, int verb) {
        String anchor = parser.getAttributeValue(NS, attribute);
        if (anchor != null) {
            // The anchor's id comes from R by name, so it matches a view declared later in the
            // file as well.
            params.addRule(verb, getID(path, anchor));
        }
    }

    /**
     * "@+id/name" and "@id/name" both give R.getViewID(path, name).
     */
    private int getID(String path, String value) {
        // The text after the first '/' is the name, so "@+id/title" gives "title"; with no '/' the
        // whole value is used.
        return R.getViewID(path, value.substring(value.indexOf('/') + 1));
    }

    private int getSize(XmlPullParser parser, String attribute) {
        String value = parser.getAttributeValue(NS, attribute);
        if ("match_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        } else if ("wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A missing attribute reaches toPX as null and throws, so every view needs both layout
        // sizes.
        return toPX(value);
    }

    private int toPX(String dp) {
        // Only the "dp" suffix is stripped: "8dp" and "8" both give 8 dp converted by ViewUtil,
        // while "8px" or "8sp" fails to parse. The cast drops any fraction.
        return (int) ViewUtil.toDisplayPX(mContext, Float.parseFloat(dp.replace("dp", "")));
    }
}
