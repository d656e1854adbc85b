/*
 * Callback contract with separate hooks for short and long home presses.
 */
package tr.brirovex.gaziantep.zbkuafor;

public interface OnHomePressedListener
{
    public void onHomePressed();
    public void onHomeLongPressed();
}
