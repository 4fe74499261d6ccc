/*
 * Callbacks from the main scrolling view to its host for keyboard, toolbar, gallery, selection box
 * and map actions.
 */
package net.dordavio.pocketnote;

import java.util.EventListener;

public interface MainScrollListener extends EventListener
{
    public void showGallery();

    public void hideSoftKeyboard();

    public void showSoftKeyboard();

    public void showOperateButton();

    public void hideOperateButton();

    public void touchToolbarButton(int buttonId);

    public void changeMapType(int mapType);

    public void searchAddress(String word);

    public void showMap(boolean hideFlag, int x, int y);

    public void showSelectBox();

    public void showMapPin(double latitude, double longitude, boolean flag);

    /**
     * Carries what is needed to place a map: size, zoom, centre, map type, arrow flag, annotation
     * point, and the same front/back type and date-time string that BoxView and LineView hold.
     */
    public void showMapPlace(int width, int height, int zoom, double latitude, double longitude, int mapType, int arrowFlag, double annotationLatitude, double annotationLongitude, int frontBackType, String frontBackDateTime);

    public void deleteMap();

    public void getMapBitmap();

}
