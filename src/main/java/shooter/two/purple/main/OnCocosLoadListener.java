/*
 * Callback contract for code that must be notified when the Cocos engine has loaded.
 */
package shooter.two.purple.main;

public interface OnCocosLoadListener
{
    public void onCocosLoaded();
}
