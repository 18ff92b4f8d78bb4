/*
 * JavaFX base for widgets. It loads a named properties resource, keeps WidgetOption flags, and
 * holds the root and widget Regions that a subclass sets while building. assignedTo attaches a
 * Scene and adds the widget stylesheet to it. bindSizeOnParent then ties the root's preferred size
 * to a parent through the subclass ratios, so setRootNode must run before it. withOption and
 * assignedTo return this so calls can be chained.
 */
package fr.renvovex.widgets.shared;

import fr.renvovex.core.logs.Log;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javafx.scene.Scene;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public abstract class Widget {

    protected final String BASE_WIDGET_CSS_CLASS = "widget-container";
    private final String name;
    private final Properties properties;
    private final ArrayList<WidgetOption> options = new ArrayList<>();
    private Region rootNode;
    private Region fxWidget;
    private Scene scene;

    protected Widget(String name) {
        this.name = name;
        this.properties = new Properties();

        try {
            // An IOException while reading is logged and the properties stay empty.
            properties.load(Widget.class.getResourceAsStream(getPropertiesFilePath()));
        } catch (IOException e) {
            Log.error( "Properties file is missing : " + e.getMessage(), e);
        }
    }

    public Widget assignedTo( Scene scene ){
        this.scene=scene;
        // The scene is stored first because loadCssForWidget does nothing while no scene is set.
        loadCssForWidget();
        return this;
    }

    public Widget withOption( WidgetOption widgetOption){
        addOption(widgetOption);
        return this;
    }

    public void loadCssForWidget() {

        if ( scene != null ) {

            URL path = this.getClass().getResource("/css/style-widget.css");

            // If the stylesheet is not on the classpath, the scene gets neither the stylesheet nor
            // the transparent fill.
            if (path != null) {
                scene.getStylesheets().add(path.toExternalForm());
                scene.setFill(Color.TRANSPARENT);
            }
        }
    }

    public abstract Region build();
    public abstract  Widget withAllOptions();
    protected abstract float getHeightBindingRatio();
    protected abstract float getWidthBindingRatio();
    protected abstract void updateAfterResizing();


    public void bindSizeOnParent(Region parent) {

        if (rootNode != null) {
            // The preferred sizes track the parent as it resizes, e.g. a width ratio of 0.5 on an
            // 800-wide parent gives 400.
            rootNode.prefWidthProperty().bind(parent.widthProperty().multiply(getWidthBindingRatio()));
            rootNode.prefHeightProperty().bind(parent.heightProperty().multiply(getHeightBindingRatio()));
            // Called once after binding; later parent resizes update only the bound preferred
            // sizes.
            updateAfterResizing();
        }
    }

    protected Properties getProperties() {
        return properties;
    }

    private String getPropertiesFilePath() {
        return "/widget-settings/" + name + ".properties";
    }

    protected void setFxWidget(Region fxWidget) {
        this.fxWidget = fxWidget;
    }

    public Region getFxWidget() {
        return fxWidget;
    }

    public Region getRootNode() {
        return rootNode;
    }

    protected void setRootNode(Region rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Duplicate adds are ignored, so each option is held at most once.
     */
    protected void addOption(WidgetOption option){
        if (!options.contains(option))
            options.add(option);
    }
    protected void removeOption(WidgetOption option){
        if (options.contains(option))
            options.remove(option);
    }
    public boolean hasOption(WidgetOption option){
        return options.contains(option);
    }
}
