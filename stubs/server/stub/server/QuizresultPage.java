/*
 * Stand-in for the learning server (not part of the client): takes the quiz results a client sends
 * (quiz/quizresult.php) and answers with a page listing the points it received.
 */
package stub.server;

public class QuizresultPage implements Page {
	public void handle(Request r) throws Exception {
		StringBuilder page = new StringBuilder("<ps t=\"Results received\"><pa>");
		for (String key : r.params.getOrDefault("QUESTIONS", "").split("\\|")) {
			if (key.isEmpty()) {
				continue;
			}
			String points = r.params.get("POINTS_" + key);
			page.append(AnswerPage.escape(r.params.get("TITLE_" + key) + ": " + ("-1".equals(points) ? "not solved" : points + " points")
					+ ", " + r.params.get("HINTS_" + key) + " free hints")).append("<br/>");
		}
		page.append("Total: " + r.params.get("POINTS") + " of " + r.params.get("MAX_POINTS") + " points");
		r.page(page.append("</pa></ps>").toString());
	}
}
