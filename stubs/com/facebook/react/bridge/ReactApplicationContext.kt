// Stand-in for React Native's ReactApplicationContext (see README).
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

class ReactApplicationContext(context: Context) : ContextWrapper(context)
