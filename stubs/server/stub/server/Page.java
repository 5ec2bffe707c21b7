/*
 * Stand-in for the learning server (not part of the client): a handler of one target of the
 * server stand-in, see LearningServer.
 */
package stub.server;

public interface Page {
	void handle(Request request) throws Exception;
}
