package br.liveo.Model;

import android.util.SparseIntArray;

import java.util.List;

/**
 * Drawer entries as parallel lists; headers and disableds hold positions.
 */
public class NavigationModel {
    public List<String> itens;
    public List<Integer> icons;
    public List<Integer> headers;
    /**
     * Keyed by position. A position with no key gets counter -1 and shows none.
     */
    public SparseIntArray countersValue;
    public List<Integer> disableds;
    public int headerColorText;
    public boolean notificationColorValue;
}
