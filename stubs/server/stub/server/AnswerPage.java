/*
 * Stand-in for the learning server (not part of the client): the answer to a form, a page that
 * lists every field and file it received.
 */
package stub.server;

public class AnswerPage implements Page {
	public void handle(Request r) throws Exception {
		StringBuilder page = new StringBuilder("<ps t=\"Received\"><pa>" + r.method + "<br/>");
		for (String name : r.params.keySet()) {
			page.append(escape(name + "=" + r.params.get(name))).append("<br/>");
		}
		for (String name : r.files.keySet()) {
			page.append(escape(name + ": " + r.fileNames.get(name) + " " + r.fileTypes.get(name) + " " + r.files.get(name).length + " bytes")).append("<br/>");
		}
		r.page(page.append("</pa></ps>").toString());
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
