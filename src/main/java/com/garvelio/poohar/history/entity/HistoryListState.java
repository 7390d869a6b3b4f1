/*
 * Holds two flags for a history list, editing and sharing, both starting false.
 */
package com.garvelio.poohar.history.entity;

public class HistoryListState
{
    public boolean isEdit = false;
    public boolean isShare = false;
    
    public HistoryListState()
    {
        
    }
}
