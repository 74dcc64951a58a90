// Stand-in for the Cocos2d-x engine's renderer: only its keep-rendering-on-pause flag.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static boolean FORCE_ENABLE_RENDERER_ON_PAUSE = false;
}
