/*
 * Callable carrying the arguments that execute stores before submitting the task.
 */
package com.melbezo.beamreader;

import java.util.concurrent.Callable;

abstract class ParamsCallable implements Callable {
    
    Object[] params; 
}
