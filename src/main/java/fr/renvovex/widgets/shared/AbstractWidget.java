/*
 * Base for widgets that render on both Android and Gluon. A subclass passes a name that selects a
 * properties resource loaded at construction, and it can carry a set of WidgetOption flags. Each
 * subclass supplies both build methods. refresh updates the Gluon side before the Android side.
 */
package fr.renvovex.widgets.shared;

import fr.renvovex.core.logs.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Properties;

import javafx.scene.layout.Region;

public  abstract class AbstractWidget {

    private final  String name;
    private final Properties properties;


    private final ArrayList<WidgetOption> options=new ArrayList<>();

    protected AbstractWidget(String name){
        // Must be set before the properties load below, because getPropertiesFilePath builds the
        // resource path from it.
        this.name=name;
        this.properties = new Properties();

        try {
            // A missing resource skips loading and leaves the properties empty; only an
            // IOException while reading is logged.
            if(AbstractWidget.class.getResourceAsStream(getPropertiesFilePath())!=null){
                properties.load(AbstractWidget.class.getResourceAsStream(getPropertiesFilePath()));
            }

        } catch (IOException e) {
            Log.error("Properties file is missing : " + e.getMessage(), e);
        }
    }

    public  AbstractWidget withOption( WidgetOption widgetOption){
        addOption(widgetOption);
        return this;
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
    protected Properties getProperties() {
        return properties;
    }

    private String getPropertiesFilePath() {
        return "/widget-settings/" + name + ".properties";
    }

    public abstract Object buildForAndroid();
    public abstract Region buildForGluon( );
    /**
     * The Gluon refresh runs first; a checked exception from it propagates and the Android refresh
     * is skipped.
     */
    public void refresh() throws NoSuchMethodException, IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        refreshForGluon();
        refreshForAndroid();
    }

    protected abstract void refreshForAndroid() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException;

    protected abstract void  refreshForGluon();
}
