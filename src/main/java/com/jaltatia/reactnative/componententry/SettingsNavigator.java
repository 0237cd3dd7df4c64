package com.jaltatia.reactnative.componententry;

/**
 * Lets native code open native pages by the target names the React pages send.
 */
public interface SettingsNavigator {

  /**
   * Opens the native page registered under the given target name
   */
  public void navigateTo(String target);
}
