/*
 * Receives signals from the cash recycler API and branches on their type, without changing any
 * state. Only STATE signals are looked into: their first two params are read as an event and its
 * state, and DEVICE_ONLINE is matched against YES and NO, with no action for either.
 */
package com.solvovex.renvovex;

import fr.selranor.api.ApiManager;
import fr.selranor.api.signal.MessageSignal;
import fr.selranor.api.signal.SignalListener;
import fr.selranor.api.signal.SignalType;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;

public class ListenerRenvovexCashRecycler extends SignalListener {

    private final String TAG = "ListenerRenvovexCashRecycler";

    private ApiManager renvovexConnectApiManager;


    /**
     * Constructeur
     */
    public
    ListenerRenvovexCashRecycler() {
        super();
    }

    /**
     * Constructeur
     * @param renvovexConnectApiManager
     */
    public ListenerRenvovexCashRecycler(ApiManager renvovexConnectApiManager) {
        super();
        this.renvovexConnectApiManager = renvovexConnectApiManager;
    }
    /**
     * Cette fonction gere la reception d'un signal
     * @param messageSignal
     */
    @Override
    public void onSignalReceived(MessageSignal messageSignal) {

        // GET THE TYPE OF ANSWER FIRST
        if ( messageSignal.getType().equals(SignalType.MESSAGE) ) {

        } else if( messageSignal.getType().equals(SignalType.DIALOG) ) {

        } else if( messageSignal.getType().equals(SignalType.SIGNAL_DEPOSIT) ) {

        } else if( messageSignal.getType().equals(SignalType.NOTIFICATION) ) {

        } else if( messageSignal.getType().equals(SignalType.QUESTION) ) {

        } else if( messageSignal.getType().equals(SignalType.STATE) ) {

            // Reads the params from the signal's type, not from the signal itself. At least two
            // are required, typed EventType then EventStateType; fewer params or other types make
            // this line throw.
            EventType eventType = (EventType)  messageSignal.getType().getParams().get(0).getValue();
            EventStateType eventStateType = (EventStateType)  messageSignal.getType().getParams().get(1).getValue();

            if( eventType.equals(EventType.DEVICE_ONLINE) ){
                // Both YES and NO currently end the switch without an action, and other events are
                // skipped by the if.
                switch (eventStateType){
                    case YES:
                        break;
                    case NO:
                        break;

                }
            }
        }
    }
}
