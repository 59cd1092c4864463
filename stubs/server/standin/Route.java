/*
 * One endpoint of the stand-in server (see StandInServer), a stand-in for the app's back ends used
 * by the tests: handle the request and reply through the Exchange.
 */
package standin;

public interface Route {
    void handle(Exchange ex) throws Exception;
}
