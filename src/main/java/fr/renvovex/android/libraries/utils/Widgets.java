package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidError;
import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.Dimension;
import fr.renvovex.core.logs.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;

public class Widgets
{
    public Widgets()
    {

    }

    /**
     *
     * @param text
     * @return
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws AndroidException
     */
    public Object getLabel(final String text) throws ClassNotFoundException,InvocationTargetException,NoSuchMethodException,InstantiationException,IllegalAccessException,AndroidException
    {
        Object myTextView;
        // The TextView is created through AndroidBuilder, which supplies the context, and its text
        // is then set directly without the &sep and newline decoding done in setText.
        myTextView = AndroidBuilder.getAndroidInstanceForClass("android.widget.TextView");
        Class.forName("android.widget.TextView").getDeclaredMethod("setText", Class.forName("java.lang.CharSequence")).invoke(myTextView, text);
        return myTextView;

    }

    /**
     *
     * @param myTextView
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public String getText(Object myTextView) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // A null view reads as an empty string rather than raising an error.
        if(myTextView==null)return "";
        return Objects.toString(Class.forName("android.widget.TextView").getDeclaredMethod("getText").invoke(myTextView), null);
    }

    /**
     *
     * @param myTextView
     * @param text
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setText(Object myTextView,String text) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // The text is decoded before display. "&sep" becomes a comma, and a literal backslash
        // followed by n becomes a newline. For example, "a&sepb\nc" typed with a real backslash
        // shows "a,b" and then "c" on the next line. A null text throws.
        Class.forName("android.widget.TextView").getDeclaredMethod("setText", Class.forName("java.lang.CharSequence")).invoke(myTextView, text.replaceAll("&sep", ",").replaceAll("\\\\n","\n"));
    }

    /**
     * Définition de la taille d'un texte pour un objet de classe "TextView"
     *
     * @param myTextView
     * @param size
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setTextSize(Object myTextView,float size) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        Class.forName("android.widget.TextView").getDeclaredMethod("setTextSize", float.class).invoke(myTextView,size);
    }

    /**
     * Définition de la couleur d'un texte pour un objet de classe "TextView"
     *
     * @param myObject
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setTextColor(Object myObject,String colorName) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        Class.forName("android.widget.TextView").getDeclaredMethod("setTextColor",int.class).invoke(myObject,AndroidBuilder.views.getColor(colorName));
    }

    /**
     * Définition du style d'un texte pour un objet de classe "TextView"
     *
     * @param myObject
     * @param style (Bold, Italic, ...)
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setTextStyle(Object myObject,int style) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // A null typeface with a style makes TextView derive the styled variant of the default
        // typeface.
        Class.forName("android.widget.TextView").getDeclaredMethod("setTypeface", Class.forName("android.graphics.Typeface"),int.class).invoke(myObject,null,style);
    }

    /**
     * Adjust the maximum number of lines of the text
     * You must ensure you have first the myTextView object with this instruction :
     * myTextView = AndroidBuilder.widgets.getLabel("text");
     * or
     * myTextView = AndroidBuilder.widgets.getLabel(null);
     *
     * @param myTextView
     * @param maxLines
     * @throws ClassNotFoundException
     */
    public void adjustTextViewLines(Object myTextView, int maxLines) throws ClassNotFoundException,NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchFieldException
    {
        //Lines to adjust

        Class.forName("android.widget.TextView").getDeclaredMethod("setMaxLines", int.class).invoke(myTextView, maxLines);
        // getMethod is used here because setVerticalScrollBarEnabled is inherited from View, and
        // getDeclaredMethod on TextView finds only methods TextView declares itself.
        Class.forName("android.widget.TextView").getMethod("setVerticalScrollBarEnabled", boolean.class).invoke(myTextView, true);
        // Scrolling is added only after the line limit, so text past maxLines can be scrolled
        // inside the view.
        adjustTextViewScrolling(myTextView);

    }

    /**
     * Add a scrolling movement for the TextView
     *
     * @param myTextView
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchFieldException
     */
    public void adjustTextViewScrolling(Object myTextView) throws ClassNotFoundException,NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchFieldException
    {
        //Add scroll

        Class.forName("android.widget.TextView").getDeclaredMethod("setMovementMethod", Class.forName("android.text.method.MovementMethod")).invoke(myTextView, Class.forName("android.text.method.ScrollingMovementMethod").newInstance());
        // Gravity.BOTTOM is read by reflection and passed through its string form. Bottom gravity
        // keeps the latest lines in sight when the text overflows.
        Class.forName("android.widget.TextView").getDeclaredMethod("setGravity",int.class).invoke(myTextView, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField("BOTTOM").get(null).toString()));
    }

    /**
     *
     * @return
     */
    public Object getEditText() throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException,AndroidException,InstantiationException
    {
        return AndroidBuilder.getAndroidInstanceForClass("android.widget.EditText");
    }

    /**
     *
     * @param myTextView
     * @param inputType
     */
    public void setInputType(Object myTextView,int inputType)
    {
        try
        {
            Class.forName("android.widget.TextView").getDeclaredMethod("setInputType", int.class).invoke(myTextView,inputType);
        }
        catch (Exception e)
        {
            // Input-type failures are only logged, and the view keeps its previous input type.
            Log.error("EXCEPTION ON INPUT TYPE SETTING FOR VALUE : "+inputType+" for class object : "+myTextView.getClass().getName(),e);
        }
    }

	public void setSelection(Object editTextIn,int currentCursor)
	{
		try
		{
			// This looks the method up on the object's runtime class with getDeclaredMethod, so it
			// is found only if that exact class declares setSelection. Otherwise the error is
			// logged and the selection is unchanged.
			editTextIn.getClass().getDeclaredMethod("setSelection",int.class).invoke(editTextIn,currentCursor);
		}
		catch(Exception e)
		{
            Log.error("EXCEPTION ON CHANGING TEXT EDIT SELECTION FOR INDEX : "+currentCursor+"  ON OBJECT OF CLASS : "+editTextIn.getClass().getName(),e);
        }
	}

    /**
     *
     * @param htmlText
     * @return
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws AndroidException
     */
    public Object getHtmlLabel(final String htmlText) throws ClassNotFoundException,InvocationTargetException,NoSuchMethodException,InstantiationException,IllegalAccessException,AndroidException
    {

            Object myWebView;
            myWebView = AndroidBuilder.getAndroidInstanceForClass("android.webkit.WebView");

            // The replacements run in this order. An escaped quote (backslash plus quote) becomes
            // an apostrophe, "&sep" becomes a comma, and literal \t, \r and \n become a
            // non-breaking space, nothing and <br>. Then <html> tags and every "#" are removed
            // before the text is wrapped.
            String inputData = htmlText.replaceAll("\\\\\\\"","'").replaceAll("&sep", ",").replaceAll("\\\\t","&nbsp;").replaceAll("\\\\r","").replaceAll("\\\\n","<br>").replaceAll("<html>","").replaceAll("</html>","").replaceAll("#", "");

            // The content is wrapped in a centred div of 95 % width and loaded as UTF-8 HTML.
            Class.forName("android.webkit.WebView").getDeclaredMethod("loadData",String.class,String.class,String.class).invoke(myWebView,"<div style=\" width:95%;position:relative;margin:auto \" >"+ inputData +"</div>","text/html;charset=utf-8","UTF-8");

            return myWebView;

    }

    /**
     *
     * @param myWebView
     * @param htmlText
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void loadHtml(Object myWebView,final String htmlText) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {

        // These are the same decoding rules as getHtmlLabel, kept in the same order so both
        // produce identical markup.
        String inputData = htmlText.replaceAll("\\\\\\\"","'").replaceAll("&sep", ",").replaceAll("\\\\t","&nbsp;").replaceAll("\\\\r","").replaceAll("\\\\n","<br>").replaceAll("<html>","").replaceAll("</html>","").replaceAll("#", "");
        // This differs from getHtmlLabel only by overflow-wrap: break-word, which lets long words
        // wrap inside the 95 % div.
        Class.forName("android.webkit.WebView").getDeclaredMethod("loadData",String.class,String.class,String.class).invoke(myWebView,"<div style=\" overflow-wrap: break-word;width:95%;position:relative;margin:auto\" >"+ inputData +"</div>","text/html;charset=utf-8","UTF-8");
    }

    /**
     * Définition de l'image source pour un objet de classe "ImageView"
     *
     * @param myObject
     * @param drawable
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setImageDrawable(Object myObject, Object drawable) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        Class.forName("android.widget.ImageView").getMethod("setImageDrawable", Class.forName("android.graphics.drawable.Drawable")).invoke(myObject,drawable);
    }

    /**
     * Définition de l'image source pour un objet de classe "ImageView" à partir d'une image base64
     *
     * @param myObject
     * @param base64Image
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setImageDrawable(Object myObject, String base64Image) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException,InstantiationException
    {
        // The flag 0 is Base64.DEFAULT. Malformed input makes decode throw, which surfaces here as
        // an InvocationTargetException.
        byte[] imageAsBytes = (byte[]) Class.forName("android.util.Base64").getDeclaredMethod("decode"

                ,String.class,int.class).invoke(null,base64Image
                ,0);
        ByteArrayInputStream bytesInputStream = new ByteArrayInputStream(imageAsBytes);
        // "generated.png" is only the source name given to createFromStream; the bytes are decoded
        // from memory.
        Object imageDrawable = Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("createFromStream", InputStream.class, String.class).invoke(null,bytesInputStream,"generated.png");

        Class.forName("android.widget.ImageView").getMethod("setImageDrawable", Class.forName("android.graphics.drawable.Drawable")).invoke(myObject,imageDrawable);
    }

    /**
     * Générateur de zone image
     * Lancer la commande : AndroidBuilder.widgets.getImage("images/maPhoto.png") retourne un objet de type "ImageView"
     * Affecter à cet objet l'image désiré : AndroidBuilder.widgets.setImageDrawable(myImageView, base64Photo)
     *
     * @param resourcePath
     * @return
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws AndroidException
     */
    public Object getImage(final String resourcePath) throws ClassNotFoundException,InvocationTargetException,NoSuchMethodException,InstantiationException,IllegalAccessException,AndroidException
    {
        //Image View generator

        return AndroidBuilder.getAndroidInstanceForClass("android.widget.ImageView");

    }

    /**
     *
     * @param resourcePath
     * @param widthInPx
     * @param heightInPx
     * @return
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws AndroidException
     */
    public Object getImage(final String resourcePath,int widthInPx,int heightInPx) throws NoSuchMethodException,InstantiationException,IllegalAccessException,InvocationTargetException,ClassNotFoundException,NoSuchFieldException,AndroidException
    {
        //Image View generator with preset size

        Object myImage = AndroidBuilder.widgets.getImage("");
        // The size is applied before the image is set, so the drawable is laid out within the
        // given pixel bounds.
        AndroidBuilder.layouts.adjustSize(myImage, widthInPx, heightInPx);

        // The path is resolved by Class.getResourceAsStream relative to this class's package
        // unless it starts with "/".
        InputStream imageStream = getClass().getResourceAsStream(resourcePath);
        AndroidBuilder.widgets.setImageDrawable(myImage, DrawableConverter.getImageAsDrawable(imageStream));

        return myImage;
    }

    /**
     * Affectation d'un filtre sur une source Drawable
     *
     * @param myObject
     * @param colorName
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void applyFilterOnDrawable(Object myObject,String colorName) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // The mode is taken by ordinal from PorterDuff.Mode's enum constants, so it depends on
        // that enum's declaration order.
        Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod(

                "setColorFilter"

                ,int.class,Class.forName("android.graphics.PorterDuff$Mode")).invoke(myObject,AndroidBuilder.views.getColor(colorName),Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);

    }

    /**
     * Création d'un indicateur de chargement / attente
     *
     * @return
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws AndroidException
     */

    public Object getProgressIndicator() throws ClassNotFoundException,InvocationTargetException,NoSuchMethodException,InstantiationException,IllegalAccessException,AndroidException
    {
        Object progressBar;
        progressBar = AndroidBuilder.getAndroidInstanceForClass("android.widget.ProgressBar");
        Class.forName("android.widget.ProgressBar").getDeclaredMethod("setIndeterminate", boolean.class).invoke(progressBar, true);
        // Visibility 0 is View.VISIBLE, so the indicator shows as soon as it is attached.
        Class.forName("android.widget.ProgressBar").getMethod("setVisibility", int.class).invoke(progressBar, 0);
        return progressBar;

    }

    /**
     * Création d'un indicateur de chargement / attente
     *
     * @return
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws AndroidException
     */
    public Object getProgressIndicator(final int progressStyle) throws ClassNotFoundException,InvocationTargetException,NoSuchMethodException,InstantiationException,IllegalAccessException,AndroidException
    {
        Object progressBar;
        // This null check must stay first, because the invalid-activity message below calls
        // getActivity().getClass().
        if(AndroidBuilder.getActivity() == null)
        {
            throw new AndroidException(AndroidError.NO_ACTIVITY);
        }

        if(!AndroidBuilder.isValidActivity())
        {
            throw new AndroidException(AndroidError.INVALID_ACTIVITY.withExtraMessage(AndroidBuilder.getActivity().getClass().getName()));
        }

        // The ProgressBar is built with a null AttributeSet and progressStyle as its default style
        // attribute, so the caller picks the look.
        progressBar = Class.forName("android.widget.ProgressBar").getConstructor(Class.forName("android.content.Context"),Class.forName("android.util.AttributeSet"),int.class).newInstance(AndroidBuilder.getActivity(),null,progressStyle);

        Class.forName("android.widget.ProgressBar").getDeclaredMethod("setIndeterminate", boolean.class).invoke(progressBar, true);
        Class.forName("android.widget.ProgressBar").getMethod("setVisibility", int.class).invoke(progressBar, 0);
        return progressBar;

    }

    /**
     * Libérer la ressource associée à un indicateur de progression
     *
     * @param myProgressBar
     * @throws ClassNotFoundException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     */
    public void releaseProgressIndicator(final Object myProgressBar) throws ClassNotFoundException,InvocationTargetException,IllegalAccessException,NoSuchMethodException
    {
        // Visibility 4 is View.INVISIBLE. The bar keeps its layout space and stays reusable.
        Class.forName("android.widget.ProgressBar").getMethod("setVisibility",int.class).invoke(myProgressBar, 4);
    }

    /**
     * Affectation d'une nuance de couleur sur un indicateur de progression
     *
     * @param myObject
     * @param colorName
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setProgressIndicatorColor(Object myObject,String colorName) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // The tint is built with ColorStateList.valueOf from a single color, so every state of the
        // indeterminate drawable uses it.
        Class.forName("android.widget.ProgressBar").getDeclaredMethod("setIndeterminateTintList", Class.forName("android.content.res.ColorStateList")).invoke(

                myObject
                ,Class.forName("android.content.res.ColorStateList").getDeclaredMethod("valueOf",int.class).invoke(null,AndroidBuilder.views.getColor(colorName)));
    }

    /**
     *
     * @param b
     * @param whichButton
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public Object getButton(Object b, int whichButton) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // whichButton is passed through as the AlertDialog button constant for getButton.
        return Class.forName("android.app.AlertDialog").getDeclaredMethod("getButton", int.class).invoke(b, whichButton);
    }

	/**
	 * 
	 * @param boutonIn
	 * @param etatActivation
	 */
	public void setEnabled(Object boutonIn,boolean etatActivation)
	{
		try
		{
			Class.forName("android.widget.Button").getMethod("setEnabled",boolean.class).invoke(boutonIn,etatActivation);
			
			// Colors are given as "r,g,b,a" strings for views.getColor. Enabled buttons use black
			// text, and disabled ones use grey 121,121,121.
			if(etatActivation) AndroidBuilder.widgets.setTextColor(boutonIn,"0,0,0,255");

			else  AndroidBuilder.widgets.setTextColor(boutonIn,"121,121,121,255");
		}
		catch (Exception exceptionOccurred)
		{
            // Failures are logged, not thrown, so a bad button leaves the caller's flow running.
            Log.error("EXCEPTION ON ENABLE METHOD : "+ exceptionOccurred.getMessage(),exceptionOccurred);
		}
	}

    /**
     *
     * @param myObject
     * @param etatCoche
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public void setChecked(final Object myObject,boolean etatCoche) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        Class.forName("android.widget.Switch").getDeclaredMethod("setChecked",boolean.class).invoke(myObject,etatCoche);
    }

    /**
     *
     * @param myObject
     * @return
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    public boolean isChecked(final Object myObject) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {
        // getMethod is used because isChecked is inherited rather than declared on Switch.
        return (boolean) Class.forName("android.widget.Switch").getMethod("isChecked").invoke(myObject);
    }

    /**
     * Ajustement de la taille d'un bouton à un pourcentage du parent
     *
     * @param boutonIn
     * @param pourcentageTailleEcran
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws InstantiationException
     */
    protected void adjustButtonSize(Object boutonIn, int pourcentageTailleEcran) throws ClassNotFoundException,NoSuchMethodException,IllegalAccessException,InvocationTargetException,InstantiationException
    {
        AndroidSize sizeManager = new AndroidSize();

        final float largeurEcran = sizeManager.getWidthInDp();

        // The width is computed in dp and truncated before being scaled by density into pixels.
        // For example, 360 dp at 50 % gives 180 dp, which at density 2.0 becomes 360 px.
        final int largeur = (int) ((largeurEcran * pourcentageTailleEcran) / 100.0F);

        // -2 : LayoutParams.WRAP_CONTENT
        Object lp = Class.forName("android.widget.LinearLayout$LayoutParams").getConstructor(

                int.class,int.class).newInstance((int) (largeur * sizeManager.getDensity()), -2);
        // The button gets a 10 pixel right margin and no other margins. The height stays at wrap
        // content (-2) as set just above.
        Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins",int.class,int.class,int.class,int.class).invoke(lp,0,0, 10, 0);

        Class.forName("android.widget.Button").getMethod("setLayoutParams",Class.forName("android.view.ViewGroup$LayoutParams")).invoke(boutonIn,lp);
    }

    /**
     *
     * @param heightPercentage
     * @return
     * @throws NoSuchMethodException
     * @throws AndroidException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     */
    public Object getScrollView(float heightPercentage) throws NoSuchMethodException, AndroidException, IllegalAccessException, InstantiationException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException
    {
        Object scrollView = AndroidBuilder.getAndroidInstanceForClass("android.widget.ScrollView");
        // The cast to int happens before the division, so the result uses integer division. For
        // example, 640 dp at 25.5 gives (int)16320 / 100 = 163.
        int tailleHauteur=(int)((new AndroidSize().getHeightInDp())*heightPercentage)/100;
        // The width -1 and the computed height are passed to adjustSize unchanged, so the height
        // stays in dp units here.
        AndroidBuilder.layouts.adjustSize(scrollView, -1, tailleHauteur);
        return scrollView;
    }

    public void scrollToBottom(Object myScrollView) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {

        // The scroll is posted with a 100 ms delay through View.postDelayed, so it runs on the
        // view's UI thread after pending layout has had a chance to give child 0 its final bottom.
        // Failures inside the runnable are only logged, because the caller has already returned.
        Class.forName("android.view.View").getDeclaredMethod(

        "postDelayed",

        Runnable.class,long.class).invoke(

                    myScrollView,
                    (Runnable) () ->
                    {
                        try
                        {

                            // This scrolls to the bottom edge of the first child, which is the
                            // usual single content child of a ScrollView. If there is no child,
                            // the exception is caught and logged below.
                            int bottom = (int) Class.forName("android.view.View").getDeclaredMethod("getBottom").invoke(AndroidBuilder.views.getChildAt(myScrollView,0));

                            Class.forName("android.widget.ScrollView").getDeclaredMethod("smoothScrollTo",int.class,int.class).invoke(
                                                    myScrollView,0,bottom);
                        }
                        catch (Exception scrollException)
                        {
                            Log.error("EXCEPTION ON SCROLLING BOTTOM",scrollException);
                        }

                    }
            ,100);
    }

    public void scrollToBottom(Object myScrollView,Object lastItemView) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {

        // This posts with the same 100 ms delay as the other overloads, so both views have been
        // laid out before their bottoms are read.
        Class.forName("android.view.View").getDeclaredMethod(

                "postDelayed",

                Runnable.class,long.class).invoke(

                myScrollView,
                (Runnable) () ->
                {
                    try
                    {
                        int bottom = (int)Class.forName("android.view.View").getDeclaredMethod("getBottom").invoke(lastItemView)-
                                        (int)Class.forName("android.view.View").getDeclaredMethod("getBottom").invoke(myScrollView);

                        bottom=bottom+80+50+5;

                        // The scroll target is the distance between the bottom of lastItemView and
                        // the bottom of the scroll view, plus a fixed 135 pixels (80+50+5). For
                        // example, bottoms of 1400 and 900 give smoothScrollTo(0, 635).
                        Class.forName("android.widget.ScrollView").getDeclaredMethod("smoothScrollTo",int.class,int.class).invoke(
                                myScrollView,0,bottom);
                    }
                    catch (Exception scrollException)
                    {
                        Log.error("EXCEPTION ON SCROLLING BOTTOM");
                    }

                }
                ,100);
    }

    public void scrollToBottom(Object myScrollView,Object lastItemView,int bottomOffset) throws ClassNotFoundException,NoSuchMethodException,InvocationTargetException,IllegalAccessException
    {

        Class.forName("android.view.View").getDeclaredMethod(

                "postDelayed",

                Runnable.class,long.class).invoke(

                myScrollView,
                (Runnable) () ->
                {
                    try
                    {
                        int bottom = (int)Class.forName("android.view.View").getDeclaredMethod("getBottom").invoke(lastItemView)-
                                (int)Class.forName("android.view.View").getDeclaredMethod("getBottom").invoke(myScrollView);

                        // This adds the same fixed 135 pixels as the two-argument overload, plus
                        // the caller's bottomOffset. For example, bottoms of 1400 and 900 with an
                        // offset of 20 give 655.
                        bottom=bottom+80+50+5+bottomOffset;

                        Class.forName("android.widget.ScrollView").getDeclaredMethod("smoothScrollTo",int.class,int.class).invoke(
                                myScrollView,0,bottom);
                    }
                    catch (Exception scrollException)
                    {
                        Log.error("EXCEPTION ON SCROLLING BOTTOM",scrollException);
                    }

                }
                ,100);
    }

    /**
     *
     * @param colorNumber
     * @param firstColor
     * @param secondColor
     * @return
     */
    private int[] getColorTable(final int colorNumber,final String firstColor,final String secondColor)
    {
        // The table has one entry per unit of colorNumber, so its length equals the gradient width
        // passed in by getImageGradientDrawable.
        int  color[] = new int[colorNumber];

        for(int i=0;i<color.length;i++)
        {
            try
            {
                // Indices 0, 10, 20, … take secondColor and all others take firstColor. For
                // example, colorNumber 25 gives secondColor at 0, 10 and 20 and firstColor at the
                // other 22 slots.
                if(i%10==0) //Dans le cas d'une nuance on coloriera alors beaucoup plus de couleur de première couleur pour l'introduction
                    color[i] = AndroidBuilder.views.getColor(secondColor);
                else
                    color[i] = AndroidBuilder.views.getColor(firstColor);

            }
            catch (Exception exceptionOccurred)
            {
                // If a color cannot be resolved, only that slot is logged and left at 0. The rest
                // of the table is still filled.
                Log.error("EXCEPTION ON GENERATING COLOR TABLE",exceptionOccurred);
            }
        }

        return color;
    }

    /**
     *
     * @param imageSize
     * @param orientation
     * @return
     */
    public Object getImageGradientDrawable(final Dimension imageSize, final String orientation)
    {
        Object gradientImage = null;

        try
        {
            Object shape = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
            // The color count is tied to the image width, so a wider image gets proportionally
            // more stops, with the darker stop repeated every tenth position.
            int [] colorTable = getColorTable(imageSize.getWidth(),"0,0,0,0","0,0,0,175");
            // 0 : GradientDrawable.LINEAR_GRADIENT
            Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setGradientType",int.class).invoke(shape,0);
            Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColors", colorTable.getClass()).invoke(shape,colorTable);
            // 0 : GradientDrawable.RECTANGLE
            Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape",int.class).invoke(shape,0);
            Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setSize",int.class,int.class).invoke(shape,imageSize.getWidth(), imageSize.getHeight());

            // An empty orientation keeps the GradientDrawable default. A non-empty one must match
            // a GradientDrawable.Orientation constant name exactly, or valueOf throws and the
            // whole method returns null.
            if ( !orientation.isEmpty())
            {
                Object orientationByte = Class.forName("android.graphics.drawable.GradientDrawable$Orientation").getDeclaredMethod("valueOf",String.class).invoke(null,orientation);
                Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setOrientation",Class.forName("android.graphics.drawable.GradientDrawable$Orientation")).invoke(shape,orientationByte);
            }

            gradientImage = AndroidBuilder.getAndroidInstanceForClass("android.widget.ImageView");

           // The shape is set as the ImageView's source, so the gradient takes the size given by
           // setSize.
           Class.forName("android.widget.ImageView").getDeclaredMethod("setImageDrawable",Class.forName("android.graphics.drawable.Drawable")).invoke(gradientImage,shape);
        }
        catch (Exception exceptionOccurred)
        {
            // Any failure while building the drawable or the ImageView yields null rather than a
            // partly configured view, so callers must check for null.
            gradientImage = null;
        }

        return gradientImage;
    }
}
