/*
 * Static helpers that find views in the screen's content tree and change their layout, look,
 * visibility or web content, and that show, track and dismiss alert dialogs. Most view helpers
 * follow the same path: take an explicit view if one is given, otherwise search a container (the
 * content view from ScreenManager when null) first by the tag as a long and then by the tag as an
 * int, and act only on a match. Custom effects such as corner radius, opacity, scale, rotation and
 * gestures go through NativeViewInterface, so matched views must implement it. The alert helpers
 * share the static dialogs map: each alert gets a fresh non-negative id and is built on the UI
 * thread by AlertRunner, and button clicks are passed through AlertListener to nativeAlertClicked.
 */
package kr.co.belratix.smhplib.jni.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Locale;
import java.util.Random;

import kr.co.belratix.smhplib.jni.os.OSUtil;
import kr.co.belratix.smhplib.jni.sm.ScreenManager;
import kr.co.belratix.smhplib.jni.view.ListViewEx;
import kr.co.belratix.smhplib.jni.view.NativeViewInterface;
import kr.co.belratix.smhplib.jni.view.RelativeLayoutEx;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ViewUtil {

    private static final boolean DEBUG = false;

    private static final String TAG = "ViewUtil";

    private ViewUtil() {

    }

    /**
     * Places a view at (leftMargin, topMargin) with the given size and does nothing for a null
     * view.
     */
    public static void setLayoutParams(View view, int leftMargin,
                                       int topMargin, int width, int height) {
        if (view == null)
            return;

        // The view's current params must be null or a RelativeLayoutEx.LayoutParams, otherwise
        // this cast throws ClassCastException.
        RelativeLayoutEx.LayoutParams layoutParams = (RelativeLayoutEx.LayoutParams) view.getLayoutParams();

        boolean reQuest = false;

        if (layoutParams == null) {
            // View.setLayoutParams requests a layout itself, so a newly attached params object
            // needs no further relayout call here.
            layoutParams = new RelativeLayoutEx.LayoutParams(width, height, leftMargin, topMargin);
            view.setLayoutParams(layoutParams);
        } else {
            // Existing params are changed in place, and nothing asks for a new layout unless the
            // fastRelayout call below is made.
            reQuest = true;

            layoutParams.width = width;
            layoutParams.height = height;
        }

        // Margins are written for both branches; on the new-params branch this writes into the
        // same object that was just attached.
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        if (view instanceof NativeViewInterface) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            // fastRelayout runs only for views that implement NativeViewInterface and only when
            // old params were edited; other view types get new values with no layout request.
            if (reQuest) {
                viewInterface.fastRelayout();
            }
        }
    }

    /**
     * Same as setLayoutParams, but with isParent true the view argument is the container to search
     * for the tag (content view when null), and with isParent false it is the target itself and
     * tag is ignored.
     */
    public static void setLayoutParamsTag(View view, int leftMargin,
                                          int topMargin, int width, int height, long tag,
                                          boolean isParent) {
        RelativeLayoutEx.LayoutParams layoutParams;

        boolean reQuest = false;

        if (isParent) {
            if (view == null) {
                view = ScreenManager.getContentView();
                if (view == null)
                    return;
            }

            // Tags are compared with equals, so the long tag boxes to a Long and only matches Long
            // tags, and the int retry matches Integer tags; for example 5L finds a view tagged
            // Long 5 first and an Integer 5 second, and the cast keeps only the low 32 bits, so
            // 4294967301L retries as 5.
            View childView = view.findViewWithTag(tag);
            if (childView == null) {
                view = view.findViewWithTag((int) tag);
            } else {
                view = childView;
            }
        }

        // No container, or no match for either tag form, leaves everything unchanged.
        if (view == null)
            return;

        layoutParams = (RelativeLayoutEx.LayoutParams) view.getLayoutParams();

        if (layoutParams == null) {
            layoutParams = new RelativeLayoutEx.LayoutParams(width, height, leftMargin,
                                            topMargin);
            view.setLayoutParams(layoutParams);
        } else {
            reQuest = true;

            layoutParams.width = width;
            layoutParams.height = height;
        }

        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;

        if (view instanceof NativeViewInterface) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            if (reQuest) {
                viewInterface.fastRelayout();
            }
        }
    }

    /**
     * Sends a synthetic single-pointer event at (0, 0) with the given action, a down time of now
     * and an event time 100 ms later, straight into the view's dispatchTouchEvent; view must not
     * be null.
     */
    public static void forseMotion(View view, int action) {

        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, action, 0.0f, 0.0f, 0);
        view.dispatchTouchEvent(motionEvent);
    }

    /**
     * The array order is top, left, width, height, so callers reading it as x, y must swap the
     * first two entries.
     */
    public static float[] getContentFrame() {
        Rect rect = ScreenManager.getContentFrame();

        return new float[]{rect.top, rect.left, rect.width(), rect.height()};
    }

    /**
     * postInvalidate only queues a redraw, so this can be called off the UI thread; an unmatched
     * tag is silently ignored.
     */
    public static void postInvalidate(ViewGroup contentView, long tag) {
        if (contentView == null) {
            contentView = ScreenManager.getContentView();
        }

        View view = contentView.findViewWithTag(tag);

        if (view == null) {
            view = contentView.findViewWithTag((int) tag);
        }

        if (view != null) {
            view.postInvalidate();
        }
    }


    public static void notifyDataSetChanged(ViewGroup contentView, long tag) {
        if (contentView == null) {
            contentView = ScreenManager.getContentView();
        }

        View view = contentView.findViewWithTag(tag);

        if (view == null) {
            view = contentView.findViewWithTag((int) tag);
        }

        // Only ListViewEx matches are refreshed; a view with the tag of any other type is left
        // alone.
        if (view != null && view instanceof ListViewEx) {
            ListViewEx listview = (ListViewEx) view;

            listview.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls a tagged ListView so that item position sits offset pixels below the list's top
     * edge; for example position 10 with offset 0 puts item 10 flush with the top.
     */
    public static void setSelection_ListView(ViewGroup contentView, long tag, int position, int offset) {
        if (contentView == null) {
            contentView = ScreenManager.getContentView();
        }

        View view = contentView.findViewWithTag(tag);

        if (view == null) {
            view = contentView.findViewWithTag((int) tag);
        }

        if (view != null && view instanceof ListView) {
            ListView listview = (ListView) view;

            listview.setSelectionFromTop(position, offset);
        }
    }

    /**
     * Appends addChildView to the tagged container; the match is cast to ViewGroup, so a tag on a
     * non-group view throws ClassCastException.
     */
    public static void addView(ViewGroup contentView, long tag, View addChildView) {


        if (contentView == null) {
            contentView = ScreenManager.getContentView();

            if (contentView == null) {
                return;
            }
        }

        ViewGroup view = (ViewGroup) contentView.findViewWithTag(tag);

        if (view == null) {
            view = (ViewGroup) contentView.findViewWithTag((int) tag);
        }

        if (view != null) {
            view.addView(addChildView);
        }
    }


    /**
     * Detaches the tagged view from its direct parent, which may be deeper than contentView, and
     * returns it so the caller can reattach it; returns null when no content view exists or
     * nothing matches.
     */
    public static View removeView(ViewGroup contentView, long tag) {
        if (contentView == null) {
            contentView = ScreenManager.getContentView();

            if (contentView == null) {
                return null;
            }
        }

        View view = contentView.findViewWithTag(tag);

        if (view == null) {
            view = contentView.findViewWithTag((int) tag);
        }

        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();

            viewGroup.removeView(view);
        }

        return view;
    }

    /**
     * Returns {width, height} in pixels as reported by Display.getSize for the display from
     * ScreenManager.
     */
    public static int[] getDisplaySize() {
        Display display = ScreenManager.getDisplay();
        Point size = new Point();

        display.getSize(size);

        return new int[]{size.x, size.y};
    }

    /**
     * An explicit view takes priority and must implement NativeViewInterface; only when it is null
     * is the tag searched in viewGroup or the content view.
     */
    public static void setCornerRadius(View viewGroup, View view,
                                       long tag, float radius) {
        if (view != null) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            viewInterface.setCornerRadius(radius);
        } else {
            if (viewGroup == null) {
                viewGroup = ScreenManager.getContentView();
            }

            View childView = viewGroup.findViewWithTag(tag);

            if (childView == null) {
                childView = viewGroup.findViewWithTag((int) tag);
            }

            if (childView != null) {
                NativeViewInterface childViewInterface = (NativeViewInterface) childView;

                childViewInterface.setCornerRadius(radius);
            }
        }
    }
    /**
     * Same lookup as setCornerRadius, forwarding radius, fill color, border color and border width
     * in one call.
     */
    public static void setCornerRadiusColor(View viewGroup, View view,
                                            long tag, float radius, int backgroundColor, int borderColor, int borderWidth) {
        if (view != null) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            viewInterface.setCornerRadiusColor(radius, backgroundColor, borderColor, borderWidth);
        } else {
            if (viewGroup == null) {
                viewGroup = ScreenManager.getContentView();
            }

            View childView = viewGroup.findViewWithTag(tag);

            if (childView == null) {
                childView = viewGroup.findViewWithTag((int) tag);
            }

            if (childView != null) {
                NativeViewInterface childViewInterface = (NativeViewInterface) childView;

                childViewInterface.setCornerRadiusColor(radius, backgroundColor, borderColor, borderWidth);
            }
        }
    }

    /**
     * Same lookup as setCornerRadius; alpha is handed to the view's own setOpacity.
     */
    public static void setOpacity(ViewGroup viewGroup, View view,
                                  long tag, float alpha) {
        if (view != null) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            viewInterface.setOpacity(alpha);
        } else {
            if (viewGroup == null) {
                viewGroup = ScreenManager.getContentView();
            }

            View childView = viewGroup.findViewWithTag(tag);

            if (childView == null) {
                childView = viewGroup.findViewWithTag((int) tag);
            }

            if (childView != null) {
                NativeViewInterface childViewInterface = (NativeViewInterface) childView;

                childViewInterface.setOpacity(alpha);
            }
        }
    }

    /**
     * Applies the scale on the child, then, when the parent implements NativeViewInterface, turns
     * on static transformations and invalidates the parent so its children are redrawn with their
     * transforms.
     */
    private static void setScale(View parentViewGroup,
                                 NativeViewInterface viewInterface, float scale) {

        viewInterface.setScale(scale);

        if (parentViewGroup instanceof NativeViewInterface) {
            NativeViewInterface vl = (NativeViewInterface) parentViewGroup;

            vl.setStaticTransformationsEnabled(true);

            parentViewGroup.invalidate();
        }
    }

    /**
     * With a view given, its own parent is used; with view null the tag is always searched in the
     * content view, since there is no container argument.
     */
    public static void setScale(View view, long tag, float scale) {
        if (view != null) {
            View viewGroup = (View) view.getParent();

            setScale(viewGroup, (NativeViewInterface) view, scale);
        } else {
            // On the tag path the match may sit deeper in the tree, so its own parent is passed.
            ViewGroup contentView = ScreenManager.getContentView();

            View childView = contentView.findViewWithTag(tag);

            if (childView == null) {
                childView = contentView.findViewWithTag((int) tag);
            }

            if (childView != null) {
                setScale((View) childView.getParent(), (NativeViewInterface) childView, scale);
            }
        }
    }

    /**
     * Same pattern as the private setScale: store the angle on the child, then enable static
     * transformations on a NativeViewInterface parent and redraw it.
     */
    private static void setRotate(View parentViewGroup,
                                  NativeViewInterface viewInterface, float angle) {

        viewInterface.setRotate(angle);

        if (parentViewGroup instanceof NativeViewInterface) {
            NativeViewInterface vl = (NativeViewInterface) parentViewGroup;

            vl.setStaticTransformationsEnabled(true);

            parentViewGroup.invalidate();
        }
    }

    /**
     * Here view is the container to search and viewChild the direct target; the target's own
     * parent, not view, receives the redraw.
     */
    public static void setRotate(View view, View viewChild, long tag,
                                 float angle) {
        if (viewChild != null) {
            View viewGroup = (View) viewChild.getParent();

            setRotate(viewGroup, (NativeViewInterface) viewChild, angle);
        } else {
            if (view == null) {
                view = ScreenManager.getContentView();
            }

            View childView = view.findViewWithTag(tag);

            if (childView == null) {
                childView = view.findViewWithTag((int) tag);
            }

            if (childView != null) {
                setRotate((View) childView.getParent(), (NativeViewInterface) childView, angle);
            }
        }
    }

    /**
     * Turns on the view's gesture handling through NativeViewInterface, using the same view-or-tag
     * lookup as setCornerRadius.
     */
    public static void setGesture(View viewGroup, View view, long tag) {
        if (view != null) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            viewInterface.setGesture();
        } else {
            if (viewGroup == null) {
                viewGroup = ScreenManager.getContentView();
            }

            View childView = viewGroup.findViewWithTag(tag);

            if (childView == null) {
                childView = viewGroup.findViewWithTag((int) tag);
            }

            if (childView != null) {
                NativeViewInterface childViewInterface = (NativeViewInterface) childView;

                childViewInterface.setGesture();
            }
        }
    }

    /**
     * Counterpart of setGesture with the same lookup.
     */
    public static void removeGesture(ViewGroup viewGroup, View view, long tag) {
        if (view != null) {
            NativeViewInterface viewInterface = (NativeViewInterface) view;

            viewInterface.removeGesture();
        } else {
            if (viewGroup == null) {
                viewGroup = ScreenManager.getContentView();
            }

            View childView = viewGroup.findViewWithTag(tag);

            if (childView == null) {
                childView = viewGroup.findViewWithTag((int) tag);
            }

            if (childView != null) {
                NativeViewInterface childViewInterface = (NativeViewInterface) childView;

                childViewInterface.removeGesture();
            }
        }
    }

    /**
     * View.setEnabled affects only the found view, not its children.
     */
    public static void setEnabled(ViewGroup view, View viewChild, long tag,
                                  boolean isEnable) {
        if (viewChild != null) {
            viewChild.setEnabled(isEnable);
        } else {
            if (view == null) {
                view = ScreenManager.getContentView();
            }

            View childView = view.findViewWithTag(tag);

            if (childView == null) {
                childView = view.findViewWithTag((int) tag);
            }

            if (childView != null) {
                childView.setEnabled(isEnable);
            }
        }
    }

    /**
     * For example isHidden true with forcedGone false and the global flag off gives INVISIBLE,
     * which keeps the view's space in layout; with either flag on it becomes GONE and frees that
     * space; isHidden false always gives VISIBLE.
     */
    public static void setHidden(View view, View viewChild, long tag,
                                 boolean isHidden, boolean forcedGone) {
        // hidden views become GONE when forced or globally flagged, otherwise INVISIBLE
        int visibility = (!isHidden ? View.VISIBLE : View.INVISIBLE);

        if (viewChild != null) {
            // OSUtil.g_bHiddenGoneFlag is read on every call, so changing it affects later calls
            // only.
            if (forcedGone || OSUtil.g_bHiddenGoneFlag) {
                viewChild.setVisibility(!isHidden ? View.VISIBLE : View.GONE);
            } else {
                viewChild.setVisibility(visibility);
            }
        } else {
            if (view == null) {
                view = ScreenManager.getContentView();
            }

            View childView = view.findViewWithTag(tag);

            if (childView == null) {
                childView = view.findViewWithTag((int) tag);
            }

            if (childView != null) {
                if (forcedGone || OSUtil.g_bHiddenGoneFlag) {
                    childView.setVisibility(!isHidden ? View.VISIBLE : View.GONE);
                } else {
                    childView.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Unlike most helpers here, a null viewGroup is not replaced by the content view; the call
     * just returns.
     */
    public static void bringChildToFront(ViewGroup viewGroup, View viewChild,
                                         long tag) {
        if (viewGroup == null) {
            return;
        }

        // An explicit viewChild skips the long-tag search, but the int-tag search still runs only
        // when the first lookup returns null.
        View view = (viewChild != null ? viewChild : viewGroup.findViewWithTag(tag));

        if (view == null) {
            view = viewGroup.findViewWithTag((int) tag);
        }

        if (view != null) {
            viewGroup.bringChildToFront(view);
        }
    }

    /**
     * Moves the view to index 0 of viewGroup, so it is drawn first and appears beneath its
     * siblings.
     */
    public static void sendSubviewToBack(ViewGroup viewGroup, View viewChild,
                                         long tag) {

        if (viewGroup == null) {
            return;
        }

        View view = (viewChild != null ? viewChild : viewGroup.findViewWithTag(tag));

        if (view == null) {
            view = viewGroup.findViewWithTag((int) tag);
        }

        if (view != null) {
            // Removing before re-adding is needed because addView rejects a child that still has a
            // parent.
            viewGroup.removeView(view);
            viewGroup.addView(view, 0);
        }
    }

    /**
     * Maps the points in point, given as x, y pairs, in place: first through the source view's
     * static transformation from its parent, then by the window-relative position of the target
     * view's visible rectangle.
     */
    public static void locationInView(ViewGroup viewGroup, View srcViewChild,
                                      long srcTag, ViewGroup viewGroup2, View targetViewChild,
                                      long targetTag, float[] point) {

        View childView;

        if (viewGroup == null) {
            viewGroup = ScreenManager.getContentView();
        }

        if (viewGroup2 == null) {
            viewGroup2 = ScreenManager.getContentView();
        }

        if (srcViewChild == null) {
            childView = viewGroup.findViewWithTag(srcTag);

            if (childView == null) {
                srcViewChild = viewGroup.findViewWithTag((int) srcTag);
            } else {
                srcViewChild = childView;
            }
        }

        if (targetViewChild == null) {
            childView = viewGroup2.findViewWithTag(targetTag);

            if (childView == null) {
                targetViewChild = viewGroup2.findViewWithTag((int) targetTag);
            } else {
                targetViewChild = childView;
            }
        }

        if (srcViewChild == null || targetViewChild == null) {
            return;
        }

        // A detached source view has no parent to supply its transformation, so the points are
        // left unchanged.
        ViewGroup viewGroupSource = (ViewGroup) srcViewChild.getParent();
        if (viewGroupSource == null) {
            return;
        }

        // The Transformation's matrix starts as identity and stays that way unless the source
        // parent implements NativeViewInterface.
        Transformation transformation = new Transformation();
        Matrix matrix = transformation.getMatrix();

        if (viewGroupSource instanceof NativeViewInterface) {
            NativeViewInterface viewInterface = (NativeViewInterface) viewGroupSource;

            viewInterface.getChildStaticTransformation((NativeViewInterface) srcViewChild, transformation);
        }

        // The rectangle starts as the target's own bounds and is moved into each ancestor's
        // coordinates in turn.
        Rect rect = new Rect();
        rect.set(0, 0, targetViewChild.getWidth(), targetViewChild.getHeight());

        Point offset = new Point();
        offset.set(-targetViewChild.getScrollX(), -targetViewChild.getScrollY());

        // walk up the hierarchy, accumulating offsets and clipping to each parent
        for (View view = targetViewChild, parent = (View) targetViewChild
                .getParent(); parent != null; view = parent, parent = (parent.getParent() instanceof View
                ? (View) parent.getParent() : null)) {

            int transX = view.getLeft() - parent.getScrollX();
            int transY = view.getTop() - parent.getScrollY();

            offset.x += transX;
            offset.y += transY;
            rect.offset(transX, transY);

            // Each step clips the rectangle to the parent's size; when there is no overlap
            // Rect.intersect leaves it unchanged and the walk stops, so the last unclipped
            // position is used; the walk also ends once a parent's parent is not a View.
            if (rect.intersect(0, 0, parent.getRight() - parent.getLeft(),
                               parent.getBottom() - parent.getTop()) == false)
                break;
        }


        // For example a target at left 10 in a parent at left 20 under the root, with no scrolling
        // and no clipping, ends at rect.left 30, so with an identity matrix point (5, 5) becomes
        // (35, 35).
        matrix.postTranslate(rect.left, rect.top);

        matrix.mapPoints(point);
    }

    /**
     * Loads url into the tagged WebView and does nothing when the tag matches no view or a
     * non-WebView.
     */
    public static void loadUrl(View view, long tag, String url, String param) {
        if (view == null) {
            view = ScreenManager.getContentView();
        }

        View childView = view.findViewWithTag(tag);

        if (childView == null) {
            childView = view.findViewWithTag((int) tag);
        }

        if (childView == null || !(childView instanceof WebView)) {
            return;
        }

        WebView webView = (WebView) childView;

        // A non-empty param is sent as a POST body using String.getBytes in the platform default
        // charset; null or empty param makes a plain GET.
        if (param != null && param.length() > 0) {
            webView.postUrl(url, param.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Loads the html string into the tagged WebView with no base URL and no history URL.
     */
    public static void loadDataWithBaseURL(View view, long tag, String html, String mime, String encoding) {
        if (view == null) {
            view = ScreenManager.getContentView();
        }

        View childView = view.findViewWithTag(tag);

        if (childView == null) {
            childView = view.findViewWithTag((int) tag);
        }

        if (childView == null || !(childView instanceof WebView)) {
            return;
        }

        WebView webView = (WebView) childView;
        webView.loadDataWithBaseURL(null, html, mime, encoding, null);
    }

    /**
     * Same lookup as loadUrl; stops any page load in progress.
     */
    public static void stopLoading(View view, long tag) {
        if (view == null) {
            view = ScreenManager.getContentView();
        }

        View childView = view.findViewWithTag(tag);

        if (childView == null) {
            childView = view.findViewWithTag((int) tag);
        }

        if (childView == null || !(childView instanceof WebView)) {
            return;
        }

        WebView webView = (WebView) childView;

        webView.stopLoading();
    }

    /**
     * Same lookup as loadUrl; reloads the current page.
     */
    public static void reload(View view, long tag) {
        if (view == null) {
            view = ScreenManager.getContentView();
        }

        View childView = view.findViewWithTag(tag);

        if (childView == null) {
            childView = view.findViewWithTag((int) tag);
        }

        if (childView == null || !(childView instanceof WebView)) {
            return;
        }

        WebView webView = (WebView) childView;

        webView.reload();
    }

    /**
     * Returns true when an activity was started, first by treating url as a VIEW URI and then, if
     * no activity resolves it, by treating the same string as a package name to launch.
     */
    public static boolean openURL(String url) {

        Intent openURLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager packageManager = ScreenManager.getPackageManager();

        // With a null PackageManager both branches are skipped and the result is false.
        if (packageManager != null && packageManager.resolveActivity(openURLIntent, 0) != null) {
            ScreenManager.startActivity(openURLIntent);

            return true;
        } else if (packageManager != null) {
            // fall back to treating the argument as a package name
            openURLIntent = packageManager.getLaunchIntentForPackage(url);

            if (openURLIntent != null) {
                ScreenManager.startActivity(openURLIntent);

                return true;
            }
        }

        return false;
    }

    /**
     * Same two-step resolution as openURL(String), adding paramData as the string extra
     * "paramData" on whichever intent is started.
     */
    public static boolean openURL(String url, String paramData) {

        Intent openURLIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        PackageManager packageManager = ScreenManager.getPackageManager();

        if (packageManager != null && packageManager.resolveActivity(openURLIntent, 0) != null) {
            openURLIntent.putExtra("paramData", paramData);
            ScreenManager.startActivity(openURLIntent);

            return true;
        } else if (packageManager != null) {
            openURLIntent = packageManager.getLaunchIntentForPackage(url);

            if (openURLIntent != null) {
                openURLIntent.putExtra("paramData", paramData);
                ScreenManager.startActivity(openURLIntent);

                return true;
            }
        }

        return false;
    }

    /**
     * Returns true only when getPackageInfo finds packageName installed; a NameNotFoundException
     * is logged and gives false.
     */
    public static boolean canOpenURL(String packageName) {
        PackageManager packageManager = ScreenManager.getPackageManager();
        PackageInfo info = null;
        try {
            info = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.toString());
        }
        if (info != null){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Maps ids returned by showAlert to live dialogs. Entries are put and removed on the UI thread
     * by AlertRunner and its dismiss listener, and also removed there by dismissAlert.
     */
    static private SparseArray<DialogInterface> dialogs = new SparseArray<DialogInterface>();

    /**
     * Seeds a new Random from the current time, drops its first value, then draws until the value
     * is non-negative and not already a key in dialogs; because ids are never negative, a -1 from
     * the show methods means no alert was scheduled.
     */
    private static int getAlertDialogId() {

        int id = 0;

        Random random = new Random(System.currentTimeMillis());
        random.nextInt();

        // pick a non-negative id that is not yet in use
        do {
            id = random.nextInt();

            if (id < 0 || dialogs.indexOfKey(id) > -1) {
                continue;
            } else {
                break;
            }

        } while (true);

        return id;
    }

    /**
     * Returns the new alert id at once, although the dialog itself may only appear later on the UI
     * thread; -1 when there is no content view.
     */
    public static int showAlert(String title, String msg, String strPositive, String strNegative, String strNeutral,
                                boolean isBackKeyUse) {
        int Id = -1;

        ViewGroup vg = ScreenManager.getContentView();

        if (vg != null) {

            Id = getAlertDialogId();

            // The isBackKeyUse argument lands in AlertRunner's isProgress slot, so true shows a
            // ProgressDialog with title and message only, and false shows an AlertDialog with no
            // click listener and the empty-label cancel rule.
            AlertRunner runner = new AlertRunner(vg.getContext(), Id, title, msg, strPositive, strNegative,
                                                 strNeutral, null, isBackKeyUse, false, false);

            runOnUIThread(runner);
        }

        return Id;
    }

    /**
     * Button clicks on this alert reach nativeAlertClicked with the given index; cancelability
     * follows the empty-label rule in AlertRunner.
     */
    public static int showAlert(String title, String msg, String positive, String negative, String neutral,
                                int index) {

        int Id = -1;

        ViewGroup vg = ScreenManager.getContentView();

        if (vg != null) {

            Id = getAlertDialogId();
            AlertListener listener = new AlertListener(index);
            AlertRunner runner = new AlertRunner(vg.getContext(), Id, title, msg, positive, negative, neutral,
                                                 listener, false, false, false);

            runOnUIThread(runner);
        }

        return Id;
    }

    /**
     * Passes isBackKeyUse as true, so cancelability by back key or outside touch is exactly
     * isBackKeyActive instead of the empty-label rule.
     */
    public static int showAlertPrev(String title, String msg, String positive, String negative, String neutral,
                                    int index, boolean isBackKeyActive) {

        int Id = -1;

        ViewGroup vg = ScreenManager.getContentView();

        if (vg != null) {

            Id = getAlertDialogId();
            AlertListener listener = new AlertListener(index);
            AlertRunner runner = new AlertRunner(vg.getContext(), Id, title, msg, positive, negative, neutral,
                                                 listener, false, true, isBackKeyActive);

            runOnUIThread(runner);
        }

        return Id;
    }

    /**
     * Like showing, it runs on the UI thread, so an alert still queued there is shown first and
     * then found.
     */
    public static void dismissAlert(final int id) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A missing entry, for example one already removed by the dismiss listener, is
                // skipped without error.
                DialogInterface dialog = dialogs.get(id);

                if (dialog != null) {
                    dialog.dismiss();
                }

                // Deleting again after dismiss is harmless, since the dismiss listener may already
                // have removed the same key.
                dialogs.delete(id);
            }
        });
    }

    /**
     * Runs inline when already on the main thread, so the order of calls is kept there; otherwise
     * hands the runnable to ScreenManager.runOnUiThread.
     */
    private static void runOnUIThread(Runnable runner) {
        if (ViewUtil.isUIThread()) {
            runner.run();
        } else {
            ScreenManager.runOnUiThread(runner);
        }
    }

    /**
     * True only when the current thread is the thread of the main Looper.
     */
    public static boolean isUIThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * Translates a DialogInterface button code into a small index and reports it with the alert's
     * index to the native side.
     */
    private static class AlertListener implements DialogInterface.OnClickListener {
        private int alertIndex;

        public AlertListener(int index) {
            alertIndex = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int id = 1;

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    id = 0;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    id = 1;
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    id = 2;
                    break;
                // Other codes are list positions (0 or more), mapped to negatives: which 0 gives
                // -1 and which 2 gives -3; the named buttons map to 0, 1 and 2 from
                // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
                default:
                    id = (which * -1) - 1;
                    break;
            }

            nativeAlertClicked(alertIndex, id);
        }
    }

    /**
     * Sets the positive, negative and neutral button widths from the visible display width; dialog
     * must be an AlertDialog that has already been shown so its window and buttons exist.
     */
    public static void resizeAlertButton(Dialog dialog, String title, String msg, String positive, String negative,
                                         String neutral) {

        // Below API level 27 (O_MR1) this only logs and returns, leaving the default button sizes.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Logger.i(TAG,String.format(Locale.getDefault(),
                                          "CODES.O_MR1 iAPIVersion[%d] resizeAlertButton 을 적용하지 않는다",
                                          android.os.Build.VERSION.SDK_INT));
            return;
        }

        Logger.i(TAG,String.format(Locale.getDefault(),
                                      "CODES.O_MR1 iAPIVersion[%d]",
                                      android.os.Build.VERSION.SDK_INT));

        Rect displayRect = new Rect();
        dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRect);
        int max_width = displayRect.width();
        int iButtonCount = 0;

        if (positive != null && positive.length() > 0) {
            iButtonCount++;
        }

        if (negative != null && negative.length() > 0) {
            iButtonCount++;
        }

        if (neutral != null && neutral.length() > 0) {
            iButtonCount++;
        }

        // Two non-empty labels divide the width by 2; any other count, including 0, 1 or 3,
        // divides by 3.
        iButtonCount = (iButtonCount == 2 ? 2 : 3);

        int margin = 45;
        // For example a 1080-pixel frame with three buttons gives (1080 - 90) / 3 = 330 pixels per
        // button.
        int buttonWidth = (max_width - 2 * margin) / iButtonCount;

        Button buttonPositive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonNegative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
        Button buttonNeutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);

        int defaultLeftMargin = ((LinearLayout.LayoutParams) (buttonPositive.getLayoutParams())).leftMargin;

        ((LinearLayout.LayoutParams) (buttonPositive.getLayoutParams())).width = buttonWidth;
        ((LinearLayout.LayoutParams) (buttonNegative.getLayoutParams())).width = buttonWidth;

        if (max_width > 2) {
            ((LinearLayout.LayoutParams) (buttonNeutral.getLayoutParams())).width = buttonWidth;
        }
    }

    /**
     * Builds and shows one dialog on the UI thread and records it in dialogs under the id chosen
     * before it was posted.
     */
    private static class AlertRunner implements Runnable {
        private Context context;
        private int id;
        private String title;
        private String msg;
        private String positive;
        private String negative;
        private String neutral;
        private AlertListener listener;
        private boolean isProgress;

        private boolean isBackKeyUse;
        private boolean isBackKeyActive;

        public AlertRunner(Context context, int id, String title, String msg, String positive, String negative,
                           String neutral, AlertListener listener, boolean isProgress, boolean isBackKeyUse, boolean isBackKeyActive) {
            this.context = context;
            this.id = id;
            this.title = title;
            this.msg = msg;
            this.positive = positive;
            this.negative = negative;
            this.neutral = neutral;
            this.listener = listener;
            this.isProgress = isProgress;

            this.isBackKeyActive = isBackKeyActive;
            this.isBackKeyUse = isBackKeyUse;
        }

        public void run() {
            DialogInterface dialog = null;

            if (!this.isProgress) {

                int iEmptyButtonCount = 0;

                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.title).setMessage(this.msg);
                builder.setNegativeButton(this.negative, this.listener);
                builder.setPositiveButton(this.positive, this.listener);
                builder.setNeutralButton(this.neutral, this.listener);

                // With isBackKeyUse, cancelability is exactly isBackKeyActive; otherwise the
                // builder keeps its default of cancelable unless the count below is exactly 2.
                if (isBackKeyUse) {
                    builder.setCancelable(this.isBackKeyActive);
                } else {

                    // not cancelable when exactly two button labels are empty
                    if (this.negative == null || "".equals(this.negative)) {
                        iEmptyButtonCount++;
                    }

                    if (this.positive == null || "".equals(this.positive)) {
                        iEmptyButtonCount++;
                    }

                    if (this.neutral == null || "".equals(this.neutral)) {
                        iEmptyButtonCount++;
                    }

                    // For example only a positive label gives two empty labels and a
                    // non-cancelable dialog, while three empty labels leave it cancelable.
                    if (iEmptyButtonCount == 2) {
                        builder.setCancelable(false);
                    }
                }

                // builder.show creates the dialog and its buttons, which resizeAlertButton needs
                // before it can read them.
                dialog = builder.show();

                // Arguments go in the order negative, positive, neutral, while resizeAlertButton
                // only counts how many of them are non-empty.
                resizeAlertButton((AlertDialog) dialog, this.title, this.msg, this.negative, this.positive, this.neutral);

                ((AlertDialog) dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The entry is found by its value, so the id does not have to be known
                        // here; if dismissAlert already deleted it, nothing is found and nothing
                        // happens.
                        int pos = dialogs.indexOfValue(dialog);

                        if (pos > -1) {
                            int key = dialogs.keyAt(pos);
                            dialogs.delete(key);
                        }
                    }
                });

            } else {
                // The progress branch sets no dismiss listener, so its entry stays in dialogs
                // until dismissAlert removes it.
                dialog = new ProgressDialog(this.context);

                ((ProgressDialog) dialog).setTitle(this.title);
                ((ProgressDialog) dialog).setMessage(this.msg);

                ((ProgressDialog) dialog).show();
            }

            // The put runs in the same UI-thread turn as show, so the entry exists before any
            // later dismissal reaches onDismiss or dismissAlert.
            dialogs.put(this.id, dialog);
        }
    }

    /**
     * WRAP_CONTENT gives AT_MOST length, and any other size, MATCH_PARENT or a fixed value alike,
     * gives EXACTLY length; for example length 300 with WRAP_CONTENT allows up to 300 pixels.
     */
    public static int getMeasureSpec(int length, int size) {
        return (size == ViewGroup.LayoutParams.WRAP_CONTENT
                      ? View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.AT_MOST)
                      : (size == ViewGroup.LayoutParams.MATCH_PARENT
                         ? View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY)
                         : View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY)));
    }

    /**
     * Replaces the background with a rounded rectangle filled with backgroundColor and stroked
     * with borderColor; a null view or a borderwidth of 0 or less leaves the background unchanged,
     * fill included.
     */
    static public void setBorderInfo(View view, int backgroundColor, int borderColor, int borderwidth, float cornerRadius) {
        if (view == null || borderwidth <= 0)
            return;

        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(borderwidth, borderColor);

        // View.setBackground exists from API 16 (JELLY_BEAN); older levels use
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }

        view.invalidate();
    }

    /**
     * Called from AlertListener with the index given to showAlert or showAlertPrev and the mapped
     * button code; the native library must be loaded first or the call throws
     * UnsatisfiedLinkError.
     */
    static private native void nativeAlertClicked(int alertIndex, int id);
}
