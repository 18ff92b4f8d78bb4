/*
 * Gives one shared, stateless access point to the current service and to the service helper's
 * cleanup calls. Nothing is cached, so each getCurrent and hasServiceOpened call queries the
 * database again.
 */
package com.evvador.manager;

import com.evvador.datas.Service;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class ServiceManager {
    public static final String TAG = "ServiceManager";
    private static ServiceManager mInstance = null;

    private ServiceManager() {
        /* PREVENT */
    }

    public static ServiceManager getInstance(){
        if(mInstance == null)
        {
            mInstance = new ServiceManager();
        }
        return mInstance;
    }

    public boolean hasServiceOpened() {
        return getCurrent() != null;
    }
    /**
     * Returns the last opened service from the database. A NullPointerException anywhere in the
     * lookup chain is reported as null, the same as having no open service.
     */
    public Service getCurrent() {
        try {
            return MyApplication.getInstance().getDatabase().serviceHelper.getLastOpenedService(true);
        } catch(NullPointerException npe) {
            return null;
        }
    }

    /**
     * A null service is ignored; otherwise the call goes to serviceHelper.deletedLines.
     * updateDeletedNotes follows the same rule, while updateDeletedOrders takes no service.
     */
    public void updateDeletedLines(final Service service) {
        if(service != null) {
            Debug.d(TAG, "updateDeletedLines() is called");
            MyApplication.getInstance().getDatabase().serviceHelper.deletedLines(service);
        }
    }

    public void updateDeletedOrders() {
        Debug.d(TAG, "updateDeletedOrders() is called");
        MyApplication.getInstance().getDatabase().serviceHelper.deletedOrders();
    }

    public void updateDeletedNotes(final Service service) {
        if(service != null) {
            Debug.d(TAG, "updateDeletedNotes() is called");
            MyApplication.getInstance().getDatabase().serviceHelper.deletedNotes(service);
        }
    }
}
