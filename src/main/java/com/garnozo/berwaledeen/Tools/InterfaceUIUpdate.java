package com.garnozo.berwaledeen.Tools;

/**
 * Implemented by screens that refresh themselves when an item or a grand is reported changed.
 */
public interface InterfaceUIUpdate {
    void UpdateUI(int itemID);
    void UpdateUI(int GrandID,boolean isDeleted,int localID);
}
