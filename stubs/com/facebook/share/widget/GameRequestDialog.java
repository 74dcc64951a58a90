// Stand-in for the Facebook Android SDK: the game request dialog (only its type is used).
package com.facebook.share.widget;

public class GameRequestDialog {
}
