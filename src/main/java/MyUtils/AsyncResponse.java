/*
 * Callback contract that hands a finished task's untyped result to the implementer.
 */
package MyUtils;

public interface AsyncResponse {
    void processFinish(Object output);
}
