// Stand-in for React Native's ReactContextBaseJavaModule (see README).
package com.facebook.react.bridge

/**
 * The context is dropped here, whereas React Native's class keeps it for reactApplicationContext.
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule
