package com.ixrorel.daikuanba.interfaces;

/**
 * A callback that receives one result object, e.g. a location.
 */
public interface IFunction {
    void doFunction(Object obj);
}
