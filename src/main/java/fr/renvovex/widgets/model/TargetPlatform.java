/*
 * Names the target platforms GLUON and ANDROID, plus UNSUPPORTED.
 */
package fr.renvovex.widgets.model;

public enum TargetPlatform {

    GLUON, ANDROID, UNSUPPORTED
}
