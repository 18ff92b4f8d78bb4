/*
 * Base type for panels with a string id, a size and an enabled flag; subclasses build their
 * Android view object in getLayoutForAndroid and redraw it in refresh. The static helpers step one
 * place back or forward through a list of layouts by id, stopping at the ends.
 */
package fr.renvovex.widgets.layouts;

import fr.renvovex.android.libraries.model.Dimension;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractLayout {

    private Dimension size = new Dimension(0,0);
    private final String id;
    private boolean enabled = true;


    public AbstractLayout(String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract  Object getLayoutForAndroid();

    /**
     * Ids match ignoring case. The first entry is its own predecessor, so in [a, b, c] "a" gives
     * "a" and "C" gives "b"; an id not in the list gives an empty string.
     */
    public static String getPreviousId(CopyOnWriteArrayList<AbstractLayout> list, String id){
        for(AbstractLayout l : list){
            if(l.getId().equalsIgnoreCase(id)){
                int index = list.indexOf(l);
                if(index > 0)
                    return list.get(index-1).getId();
                else
                    return list.get(0).getId();
            }
        }
        return "";
    }

    /**
     * The last entry is its own successor, so in [a, b, c] "c" gives "c" and "A" gives "b".
     */
    public static String getNextId(CopyOnWriteArrayList<AbstractLayout> list, String id){
        for(AbstractLayout l : list){
            if(l.getId().equalsIgnoreCase(id)){
                int index = list.indexOf(l);
                if(index < list.size()-1)
                    return list.get(index+1).getId();
                else
                    return list.get(list.size()-1).getId();
            }
        }
        return "";
    }

    public void setSize(Dimension size){
        this.size = size;
    }

    public Dimension getSize(){
        return this.size;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }


    public abstract void refresh();

}
