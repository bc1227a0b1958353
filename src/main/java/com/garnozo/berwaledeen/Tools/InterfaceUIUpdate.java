package com.garnozo.berwaledeen.Tools;

/**
 * Implemented by screens that refresh themselves when a numbered caller reports a change.
 */
public interface InterfaceUIUpdate {
    void UpdateUI(int CallerID);
    void UpdateUI(int CallerID,boolean IsDragging,int position);
}
