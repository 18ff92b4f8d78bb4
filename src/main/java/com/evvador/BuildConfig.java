package com.evvador;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  
  public static final String APPLICATION_ID = "com.gervais.renvovex";
  
  public static final String BUILD_TYPE = "release";
  
  public static final String FLAVOR = "renvovex";
  
  public static final int VERSION_CODE = 1005000;
  
  public static final String VERSION_NAME = "10.05.000-P";
}
