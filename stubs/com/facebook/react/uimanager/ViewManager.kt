// Stand-in for React Native's ViewManager (see README).
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
