/*
 * Attaches Android listeners without compile-time references to Android classes. Each method loads
 * framework classes by name and builds a java.lang.reflect.Proxy implementing the listener
 * interface, then installs it through a reflective setter or, for gestures, hands it to a new
 * GestureDetector. The dialog methods register an OnShowListener that, once the dialog is shown,
 * puts one shared click proxy on buttons -2 and -1. That proxy maps the clicked button to
 * doOnCancel or doOnValid and can dismiss the dialog. Button lookup, button order, callback,
 * current dialog and hit test come from static members of AndroidBuilder.
 */
package fr.renvovex.android.libraries.event;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class UserAction {


    /**
     * Precondition: dialog must be an android.app.AlertDialog, because setOnShowListener is looked
     * up on that class and invoked on it. This must also run before the dialog is shown, because
     * the button listeners are attached only from onShow. The declared exceptions come from the
     * lookup at the end; failures inside the listeners surface later, at show or click time.
     */
    public void manageButtonImpl (final Object dialog, final boolean dismissOnClick) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // The proxies are defined in the Activity class loader, so the framework listener
        // interfaces they implement are visible from it.
        Class<?> activityClass = Class.forName("android.app.Activity");

        final Class onClickClass = Class.forName("android.view.View$OnClickListener");
        Class onShowClass = Class.forName("android.content.DialogInterface$OnShowListener");
        Class[] onClickListerner = {onClickClass};
        Class[] onShowListerner = {onShowClass};

        ClassLoader activityClassLoader = activityClass.getClassLoader();

        // -1 : bouton positif, -2 : bouton négatif
        Object onClickProxy = Proxy.newProxyInstance(activityClassLoader, onClickListerner, (proxy, method, args) -> {
            String methodName = method.getName();

            if (methodName.equals("onClick")) {
                Object buttonOne;
                Object buttonTwo;
                // invertButtonOrder decides which button cancels. When false, -2 calls doOnCancel
                // and -1 calls doOnValid; when true they swap, so a click on -1 calls doOnCancel.
                if (AndroidBuilder.invertButtonOrder) {
                    buttonOne = AndroidBuilder.widgets.getButton(dialog, -1);
                    buttonTwo = AndroidBuilder.widgets.getButton(dialog, -2);
                } else {
                    buttonOne = AndroidBuilder.widgets.getButton(dialog, -2);
                    buttonTwo = AndroidBuilder.widgets.getButton(dialog, -1);
                }

                // onClick carries one argument, the clicked view, which equals compares with the
                // two buttons. Even with no callback registered, the click still dismisses the
                // dialog when dismissOnClick is set.
                if (args.length > 0) {
                    if (AndroidBuilder.getCallback() != null) {
                        if (args[0].equals(buttonOne)) {
                            AndroidBuilder.getCallback().doOnCancel();
                        } else if (args[0].equals(buttonTwo)) {
                            AndroidBuilder.getCallback().doOnValid();
                        } else {
                            Log.warn(" Unsupported button ");


                        }
                    }

                    // Dismissal comes after the callback, so doOnCancel and doOnValid run while
                    // the dialog is still open; with dismissOnClick false the dialog stays up.
                    if (dismissOnClick) {
                        AndroidBuilder.dialogs.dismissDialog(dialog);
                    }

                }

                // onClick is void, so this string is discarded. Only onClick and toString are
                // handled, so calling equals or hashCode on the proxy throws RuntimeException.
                return "onClick was called";
            } else if (methodName.equalsIgnoreCase("toString")) {
                return "toString was called";
            }else{
                throw new RuntimeException("Proxy click : no method found");
            }
        });

        Object onShowProxy = Proxy.newProxyInstance(activityClassLoader, onShowListerner, (proxy, method, args) -> {

            String methodName = method.getName();

            if (methodName.equals("onShow")) {

                // The callback's shown flag is set only while it is still false. currentDialog, if
                // present, is marked on every show, before the buttons get their listener.
                if (AndroidBuilder.getCallback() != null) {
                    if (!AndroidBuilder.getCallback().isShown()){
                        AndroidBuilder.getCallback().setShown(true);
                    }
                }

                if(AndroidBuilder.currentDialog != null){
                    AndroidBuilder.currentDialog.setShown(true);
                }


                // Branche le listener de click sur les deux boutons du dialog
                Object buttonOne = AndroidBuilder.widgets.getButton(dialog, -2);
                Object buttonTwo = AndroidBuilder.widgets.getButton(dialog, -1);


                    // Button inherits setOnClickListener from View, and getMethod finds it as a
                    // public member. One proxy serves both buttons and tells them apart by the
                    // clicked view; each later show attaches it again, replacing the earlier
                    // listener.
                    Method setOnClickListener = Class.forName("android.widget.Button").getMethod("setOnClickListener", onClickClass);
                    setOnClickListener.invoke(buttonOne, onClickProxy);
                    setOnClickListener.invoke(buttonTwo, onClickProxy);

                return "onShow was called";
            } else if (methodName.equalsIgnoreCase("toString")) {
                return "toString was called";
            }else{
                throw new RuntimeException("Proxy show : no method found");
            }
        });

        Method setOnShowListerner = Class.forName("android.app.AlertDialog").getMethod("setOnShowListener", Class.forName("android.content.DialogInterface$OnShowListener"));
        setOnShowListerner.invoke(dialog, onShowProxy);

    }

    /**
     * Same as manageButtonImpl, but also calls doOnCancel or doOnValid on the given callback by
     * reflection. getMethod finds public methods, whether declared on the callback's own class
     * or inherited.
     */
    public void manageSelectionImpl(final Object dialog,final boolean dismissOnClick,final Object callback) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> activityClass = Class.forName("android.app.Activity");
        ClassLoader activityClassLoader = activityClass.getClassLoader();

       Object onClickProxy = Proxy.newProxyInstance(activityClassLoader, new Class[]{Class.forName("android.view.View$OnClickListener")}, (proxy, method, args) -> {
            String methodName = method.getName();

            if (methodName.equals("onClick")) {
                Object buttonOne;
                Object buttonTwo;
                if (AndroidBuilder.invertButtonOrder) {
                    buttonOne = AndroidBuilder.widgets.getButton(dialog, -1);
                    buttonTwo = AndroidBuilder.widgets.getButton(dialog, -2);
                } else {
                    buttonOne = AndroidBuilder.widgets.getButton(dialog, -2);
                    buttonTwo = AndroidBuilder.widgets.getButton(dialog, -1);
                }

                if (args.length > 0) {


                    // One click runs both callbacks: first the AndroidBuilder callback, then the
                    // callback passed in, each mapping the buttons through invertButtonOrder in
                    // the same way.
                    if (AndroidBuilder.getCallback() != null) {
                        if (args[0].equals(buttonOne)) {
                            AndroidBuilder.getCallback().doOnCancel();
                        } else if (args[0].equals(buttonTwo)) {
                            AndroidBuilder.getCallback().doOnValid();
                        } else {
                            Log.warn(" Unsupported button ");


                        }
                    }

                    // Reflection failures on the passed callback are logged and swallowed, so
                    // dismissal still runs. A null callback instead throws NullPointerException
                    // from getClass, which this catch does not cover.
                    try {
                    if (args[0].equals(buttonOne)) {
                        Method doOnCancel = callback.getClass().getMethod("doOnCancel");
                        // setAccessible lets invoke reach a public method whose class is not
                        // public, such as an anonymous class, where it would otherwise raise
                        // IllegalAccessException.
                        doOnCancel.setAccessible(true);
                        doOnCancel.invoke(callback);
                    } else if (args[0].equals(buttonTwo)) {
                        Method doOnCancel = callback.getClass().getMethod("doOnValid");
                        doOnCancel.setAccessible(true);
                        doOnCancel.invoke(callback);
                    } else {
                        Log.warn(" Unsupported button ");


                    }
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        Log.warn(" Callback not called : " + e, e);
                    }

                    if (dismissOnClick) {
                        AndroidBuilder.dialogs.dismissDialog(dialog);
                    }

                }

                return "onClick was called";
            } else if (methodName.equalsIgnoreCase("toString")) {
                return "toString was called";
            }else{
                throw new RuntimeException("Proxy click : no method found");
            }
        });

       Object onShowProxy = Proxy.newProxyInstance(activityClassLoader, new Class[]{Class.forName("android.content.DialogInterface$OnShowListener")}, (proxy, method, args) -> {

            String methodName = method.getName();

            if (methodName.equals("onShow")) {


                // Branche le listener de click sur les deux boutons du dialog
                Object buttonOne = AndroidBuilder.widgets.getButton(dialog, -2);
                Object buttonTwo = AndroidBuilder.widgets.getButton(dialog, -1);

                // Unlike manageButtonImpl, this show listener leaves the AndroidBuilder callback's
                // shown flag alone and marks only currentDialog.
                if(AndroidBuilder.currentDialog != null){
                    AndroidBuilder.currentDialog.setShown(true);
                }

              // Attaches this method's own proxy, so clicks on either button also reach the passed
              // callback.
              Method setOnClickListener = Class.forName("android.widget.Button").getMethod("setOnClickListener", Class.forName("android.view.View$OnClickListener"));
                setOnClickListener.invoke(buttonOne, onClickProxy);
                setOnClickListener.invoke(buttonTwo,onClickProxy);

                return "onShow was called";
            } else if (methodName.equalsIgnoreCase("toString")) {
                return "toString was called";
            }else{
                throw new RuntimeException("Proxy show : no method found");
            }
        });

      Method  setOnShowListerner = Class.forName("android.app.AlertDialog").getMethod("setOnShowListener", Class.forName("android.content.DialogInterface$OnShowListener"));
      setOnShowListerner.invoke(dialog, onShowProxy);

    }


    /**
     * Precondition: view must be an android.view.View. The handler always receives the view given
     * here, not the click argument, and each call replaces any earlier click listener.
     */
    public void manageClick(final Object view, final AndroidClickHandler handler) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> activityClass = Class.forName("android.app.Activity");
        ClassLoader activityClassLoader = activityClass.getClassLoader();

        Object onClickProxy = Proxy.newProxyInstance(activityClassLoader, new Class[]{Class.forName("android.view.View$OnClickListener")}, (proxy, method, args) -> {
            String methodName = method.getName();

            if (methodName.equals("onClick")) {
                if (args.length > 0) {
                    // performClick may throw the checked AndroidException, which onClick does not
                    // declare, so Proxy rethrows it wrapped in UndeclaredThrowableException.
                    handler.performClick(view);
                }
                return "onClick was called";
            } else if (methodName.equalsIgnoreCase("toString")) {
                return "toString was called";
            }else{
                throw new RuntimeException("Proxy click : no method found");
            }

        });

        // getDeclaredMethod succeeds only because setOnClickListener is declared on View itself;
        // it does not search superclasses.
        Method setOnClickListener = Class.forName("android.view.View").getDeclaredMethod("setOnClickListener", Class.forName("android.view.View$OnClickListener"));
        setOnClickListener.invoke(view, onClickProxy);
    }

    /**
     * Any failure, from a missing class to a view that is not a TextView, is swallowed by the
     * empty catch, and then no watcher is attached. addTextChangedListener adds rather than
     * replaces, so two calls on one view deliver each event twice.
     */
    public void manageTextChanged(final Object view,final AndroidTextWatcher watcher){
        try{
        Class<?> activityClass = Class.forName("android.app.Activity");
        ClassLoader activityClassLoader = activityClass.getClassLoader();

        Object onTextWatcherProxy = Proxy.newProxyInstance(activityClassLoader, new Class[]{Class.forName("android.text.TextWatcher")}, (proxy, method, args) -> {
            String methodName = method.getName();
            switch (methodName){
                case "beforeTextChanged":
                    // The four TextWatcher arguments pass through with the view appended; the int
                    // casts unbox the Integer values that reflection supplies.
                    if (args.length == 4) {
                        watcher.beforeTextChanged((CharSequence) args[0], (int) args[1], (int) args[2], (int) args[3], view);
                    }
                    return "beforeTextChanged was called";
                case "onTextChanged":
                    if (args.length == 4) {
                        watcher.onTextChanged((CharSequence) args[0], (int) args[1], (int) args[2], (int) args[3], view);
                    }
                    return "onTextChanged was called";
                case "afterTextChanged":
                    if (args.length == 1) {
                        // The single argument, the edited text, is handed on untyped as Object.
                        watcher.afterTextChanged(args[0], view);
                    }
                    return "afterTextChanged was called";
                case "toString":
                    return "toString was called";
                default:
                    throw new RuntimeException("Proxy click : no method found");
            }
        });

        Method addTextChangedListener = Class.forName("android.widget.TextView").getDeclaredMethod("addTextChangedListener", Class.forName("android.text.TextWatcher"));
        addTextChangedListener.invoke(view, onTextWatcherProxy);
        }catch (Exception exception){

        }
    }

    /**
     * The returned detector is not attached to the view, so the caller must feed it the view's
     * touch events. Its Context is the activity from AndroidBuilder.getActivity().
     */
    public Object createTouchGestureDetector(final Object view, final AndroidClickHandler handler) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, NullPointerException {
        Class<?> activityClass = Class.forName("android.app.Activity");
        ClassLoader activityClassLoader = activityClass.getClassLoader();

        final Object gestureProxy = Proxy.newProxyInstance(activityClassLoader, new Class[]{Class.forName("android.view.GestureDetector$OnGestureListener")}, (proxy, method, args) -> {
            String methodName = method.getName();
            // With a null view no handler is called and every listener method returns true, which
            // reports boolean events such as onDown, onFling and onSingleTapUp as consumed.
            if(view != null) {
                if (methodName.equals("onFling")) {
                    // onFling receives the down event, the up event and two velocities. Only the
                    // down point must lie inside the view, and direction uses X alone with a
                    // margin of 50. Down at 300 and up at 200 gives 100, a left swipe; down at 200
                    // and up at 230 gives 30, no swipe; a difference of exactly 50 is also no
                    // swipe.
                    if (args.length == 4) {

                        // getX and getY are declared on MotionEvent itself. The float casts unbox
                        // the returned Float, and contains receives the coordinates truncated
                        // toward zero.
                        float currentX = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(args[0]);
                        float currentY = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(args[0]);

                        if (AndroidBuilder.views.contains(view, (int) currentX, (int) currentY)) {
                            float end = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(args[1]);
                            float start = currentX;
                            if (start - end > 50) {
                                // Swipe handler exceptions are not caught here, so an
                                // AndroidException leaves the proxy wrapped in
                                // UndeclaredThrowableException, unlike the tap case below.
                                handler.performSwipeLeft(view);
                            } else if (end - start > 50) {
                                handler.performSwipeRight(view);
                            }
                        }


                    }
                } else if (methodName.equalsIgnoreCase("onSingleTapUp")) {
                    float currentX = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getX").invoke(args[0]);
                    float currentY = (float) Class.forName("android.view.MotionEvent").getDeclaredMethod("getY").invoke(args[0]);

                    if (AndroidBuilder.views.contains(view, (int) currentX, (int) currentY)) {
                        try {
                            // A tap's AndroidException is handled in place through handle() and
                            // never leaves the gesture listener.
                            handler.performSingleTapUp(view, args[0]);
                        } catch (AndroidException e) {
                            e.handle();
                        }
                    }
                    return true;
                } else if (methodName.equalsIgnoreCase("toString")) {
                    return "toString was called";
                }
            }
            return true;
        });
        // Looks up the public constructor that takes a Context and an OnGestureListener, which the
        // proxy implements.
        Constructor<?> detectorConstructor = Class.forName("android.view.GestureDetector").getDeclaredConstructor(Class.forName("android.content.Context"), Class.forName("android.view.GestureDetector$OnGestureListener"));

        return detectorConstructor.newInstance(AndroidBuilder.getActivity(), gestureProxy);
    }
}
