package com.garvelio.poohar.scan;

import com.garvelio.poohar.application.ApplicationException;
import com.vuforia.State;

//Interface that Activities must implement in order to receive tracker and AR results.
// Handler of Activity lifecycle and methods related to  trackers.
public interface ScanController
{
    // Function called during the initialization of the AR app:
    // It initializes the trackers.
    // Return true if the initialization was successful, false otherwise.
    public boolean doInitTrackers();
    
    // Function called during the deinitialization of the AR application:
    // It releases the tracker objects.
    // Return true if the tracker deinitialization was successful, false otherwise.
    public boolean doDeinitTrackers();
    
    // Function called during the initialization of the AR app:
    // It loads the data for the tracker objects.
    // Return true if the data was loaded successfully, false otherwise.
    public boolean doLoadTrackersData() throws ApplicationException;
    
    // Function called during the deinitialization of the AR app:
    // it unloads the data for the tracker objects.
    // Return true if the data was unloaded successfully, false otherwise.
    public boolean doUnloadTrackersData();
    
    // This callback method is called by the ARSession class when the initialization and loading of
    // the tracker objects and data are completed, or if there has been
    // an error in this process.

    public void onInitARDone(ApplicationException e);
    
    // This callback method is called by the ARSession class on each Vuforia update.
    
    public void onVuforiaUpdate(State state);
}
