/*
 * Callbacks from the map panel for showing it, changing map type and searching an address.
 */
package net.dordavio.pocketnote;

public interface MapListener
{
    public void selectMap(boolean showFlag);
    public void changeMapType(int buttonType);
    public void searchAddress(String address);
}
