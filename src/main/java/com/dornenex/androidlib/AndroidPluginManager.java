package com.dornenex.androidlib;

// TestStartActivity keeps a static _instance of this type and calls nothing on it.
public class AndroidPluginManager {
}
