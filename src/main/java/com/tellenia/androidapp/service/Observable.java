/*
 * Contract for a source that pushes progress to observers.
 */
package com.tellenia.androidapp.service;

public interface Observable {
    public void addObserver(Observer o);
    public void deleteObserver();
    public void notifyObservers();
}
