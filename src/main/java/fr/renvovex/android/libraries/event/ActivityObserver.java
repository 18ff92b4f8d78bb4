package fr.renvovex.android.libraries.event;

/**
 * Observer told when the current activity changes.
 */
public interface ActivityObserver {

    /**
     * Il est appelé à chaque la mise à jour de l'activité courante.
     */
    void doOnActivityChanged();
}
