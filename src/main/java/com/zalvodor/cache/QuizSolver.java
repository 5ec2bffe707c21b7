/*
 * Grades the answers entered on a quiz page, builds the XML of the page that answers it, and
 * stores the outcome through CacheStats. solveQuestion compares each answer with the QuizState,
 * subtracts penalties and offers hints, then shows either a hint-only message page or a final
 * result page on the next screen. The per-question helpers resolve entries, match and format
 * answers, and hand out hints, and QuizState's hint arrays and hintCost carry state between them.
 * encodeQuiz posts every stored quiz result, plus totals, as form fields and returns the response
 * body.
 */
package com.zalvodor.cache;

import com.zalvodor.app.ClientMidlet;
import com.zalvodor.app.ComponentFactory;
import com.zalvodor.core.cache.quiz.EntryWrapper;
import com.zalvodor.core.cache.quiz.PositionKind;
import com.zalvodor.core.cache.quiz.PositionQuestion;
import com.zalvodor.core.cache.quiz.QuizState;
import com.zalvodor.core.cache.quiz.TextKind;
import com.zalvodor.http.CacheLimits;
import com.zalvodor.http.HttpRequest;
import com.zalvodor.http.RequestBuilder;
import com.zalvodor.element.CachedPage;
import com.zalvodor.element.ImageLoader;
import com.zalvodor.core.page.Layout;
import com.zalvodor.element.ImageCache;
import com.zalvodor.core.page.entry.Context;
import com.zalvodor.app.element.event.ParamEntry;
import com.zalvodor.core.page.kind.BoolKinds;
import com.zalvodor.core.page.kind.ListKinds;
import com.zalvodor.res.IntRef;
import com.zalvodor.res.ResourceHelper;
import com.zalvodor.res.StringUtil;
import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.DisplayState;
import com.zalvodor.app.ui.ListCanvas;

import javax.microedition.rms.RecordStoreFullException;

public class QuizSolver {
	
	// entries with a variant are created through their wrapper's factory
	private static ParamEntry resolveAnswer(int p, IntRef realIndex, QuizState quiz, ListCanvas list) {
		// A variant index of zero or more means the page entry is an EntryWrapper whose factory
		// builds the real entry and may write the entry's true question slot into realIndex;
		// otherwise the page entry itself is used and realIndex stays -1.
		if (quiz.variants[p] >= 0) {
			return ((EntryWrapper) list.page.entries[quiz.questionIndexes[p]]).getFactory().create(list.page.entries[quiz.questionIndexes[p]], realIndex, quiz.variants[p]);
		} else {
			return (ParamEntry) list.page.entries[quiz.questionIndexes[p]];
		}
	}
	
	/**
	 * Only the first pass that misses answers shows hints; points are stored only when the quiz
	 * had no earlier stored value, so a repeat attempt just reports its score.
	 */
	public static void solveQuestion(ListCanvas list,QuizState qs,DisplayTask task)
	{
		ClientMidlet m=ClientMidlet.instance;
		try
		{
			CachedPage dpagea=list.page;
			
			String headerXML="<ps t=\""+ResourceHelper.getCachedString(ResourceHelper.PS_TYPE_RESULT)+"\"><pa>";
				
			String result="";
			String html="";
			
			int securityValue=CacheStats.getValue((qs.key), qs.totalPoints, qs.name, dpagea);
			int points=qs.totalPoints;
				
			// A stored value of zero or more means a result was already recorded for this key.
			boolean solvedBefore = securityValue>=0;
			boolean allAnswers=true;
			boolean[] correct=new boolean[qs.questionIndexes.length];
			
			String[] useranswers=new String[qs.questionIndexes.length];
			String[] labels=new String[qs.questionIndexes.length];
			int[] kinds=new int[qs.questionIndexes.length];
			
			IntRef realIndex=null;
			ParamEntry pe=null;
			for(int p=0;p<qs.questionIndexes.length;p++)
			{
				realIndex=new IntRef(-1);
				pe=resolveAnswer(p, realIndex, qs, list);
				int p2=p;
				// A variant entry answers the slot it reports, so answers, penalties and texts are
				// read at p2, not at p.
				if(realIndex.value>=0)
				{
					p2=realIndex.value;
				}
				String userAnswer=pe.getHandler().getText(false,pe);
				String label=pe.getHandler().getHint(false,pe);
				int kind=pe.getHandler().getKind();
				
				useranswers[p2]=userAnswer;
				labels[p2]=label;
				kinds[p2]=kind;
				
				if (matchesAnswer(kind, userAnswer, qs.answers[p2], pe, qs)) {
					correct[p2]=true;
				} else {
					allAnswers=false;
					points-=qs.penalties[p2];
					// Hints collect in html; once it holds any text, the answer list is no longer
					// built and a hint page is shown instead.
					if(!solvedBefore)html+=giveHint(qs.questionIndexes[p2], realIndex.value, qs, pe, dpagea);
					correct[p2]=false;
				}
				
				if(html.length()<=0)result+=formatAnswer(kind, qs.texts[p2],qs.answers[p2],correct[p2],pe,qs,p);
				
			}
			
			//now check pos answers if max == count answers
			boolean checkCounts = hasAnswerCount(qs, list);
			// A mismatch in the number of selected positions costs a flat 5 points and counts as a
			// failure.
			if (!checkCounts) {
				points -= 5;
				allAnswers = false;
			}
			
			if(html.length()<=0)result += buildPositionXml(checkCounts, qs, list);
			
			if(html.length()>0)
			{
				result=wrapPage(html);
			}else
			{
			// A general hint is offered only when no per-question hint was shown, the answers are
			// not all right and the quiz was not solved before.
			if (!allAnswers && !solvedBefore) {
				html+=giveFreeHint(qs, dpagea);
			}
				if (html.length() > 0) {
					result=wrapPage(html);
				} else {
					
					// Hint costs added by giveHint and giveFreeHint on this or earlier attempts
					// are charged here; the score is clamped at zero, so 10 points with 4 of
					// penalties and 8 of hints gives 0.
					points -= qs.hintCost;
					if(points<0)points=0;
					if (!solvedBefore) //store only if not solved before
					{
						CacheStats.storeFlags(qs.key, labels,kinds,useranswers,correct,points,qs.totalPoints, qs.name, dpagea);
					}

					String add="";
					char[] separators=new char[]{'|','|'};
					String[] values=new String[]{""+points,""+qs.totalPoints};
					if(allAnswers)
					{
						add=headerXML+ImageLoader.buildImageTag("302",'l')+" "+ResourceHelper.loadString(ResourceHelper.MSG_SUCCESS);
						result="";
					}else
						{add=headerXML+ImageLoader.buildImageTag("303",'l')+" "+ResourceHelper.loadString(ResourceHelper.MSG_FAILURE);}
					
					result+="<fo cl=\"std\">"+Layout.lineBreak()+ResourceHelper.formatString(ResourceHelper.MSG_RESULT_FORMAT,separators,values);
					
					if (solvedBefore) result+=ResourceHelper.formatCharString(ResourceHelper.MSG_POINTS_FORMAT, '0', ""+points);
					result=add+result;
					
					result+="</pa></ps>";
				}
			}
			
			DisplayState.show(m.nextScreen,ImageCache.buildPage(result.getBytes(), "#", null, m.nextScreen, task, null),null);
			// Building the page can end the task; the screen is switched only while it is still
			// busy.
			if(!task.isBusy())return;
			
			
			m.setScreen(m.nextScreen);
			task.returnDisplay=m.nextScreen;
			m.nextScreen.repaint();
			
		}catch (RecordStoreFullException e) { StringUtil.logError(e,"solve Question"); 
		// A full record store is reported to the user rather than passed up to the caller.
		ResourceHelper.showError(ResourceHelper.loadString(ResourceHelper.ERROR_SOLVE), e, qs, list);
		}
	}
	
	/**
	 * Returns true when the user's answer counts as correct for its kind: booleans compare parsed
	 * values, positions accept any '|'-separated pick equal to the answer, case-insensitive lists
	 * accept any '|'-separated alternative, and others need an exact match.
	 */
	public static boolean matchesAnswer(int kind, String userAnswer, String correctAnswers, ParamEntry pe, QuizState qs) {
		if (kind == BoolKinds.BOOLEAN) {
			boolean u = StringUtil.toBoolean(userAnswer);
			boolean c = StringUtil.toBoolean(correctAnswers);
			return u == c;
		} else if (kind == PositionKind.POSITION) {
			String[] poss = StringUtil.split(userAnswer, '|');
			for (int p2 = 0; p2 < poss.length; p2++) {
				if (poss[p2].compareTo(correctAnswers) == 0) return true;
			}
			return false;
		} else if (kind == ListKinds.CASE_INSENSITIVE) {
			//one of several others
			String[] ans = StringUtil.split(correctAnswers.toLowerCase(), '|');
			// Both sides are lowercased, so with answers "Paris|Lyon" the input "LYON" matches the
			// second alternative.
			userAnswer = userAnswer.toLowerCase();
			for (int ai = 0; ai < ans.length; ai++) {
				if (userAnswer.compareTo(ans[ai]) == 0) return true;
			}
			return false;
		} else {
			return userAnswer.compareTo(correctAnswers) == 0;
		}
	}
	
	/**
	 * Builds one line of the result list: the question number, a rendering of the correct answer
	 * by kind, and the question text only when the answer was wrong.
	 */
	public static String formatAnswer(int kind, String html, String correctAnswers, boolean correct, ParamEntry pe, QuizState qs, int p) {
		String ps = "";
		if (kind == ListKinds.CASE_INSENSITIVE) {
			String[] ans = StringUtil.split(correctAnswers, '|');
			ps += '"' + ans[0] + "\" ";
		} else if (kind == BoolKinds.BOOLEAN) {
			boolean mode = StringUtil.toBoolean(correctAnswers);
			String t = "";
			if (mode) {
				// The image chosen depends on both the correct value and whether the entry's own
				// answer text is empty, giving four distinct icons.
				t = (((Context) pe).userAnswer.length() > 0) ? ImageLoader.buildImageTag("20", 'l') : ImageLoader.buildImageTag("18", 'l');
			} else {
				t = (((Context) pe).userAnswer.length() > 0) ? ImageLoader.buildImageTag("19", 'l') : ImageLoader.buildImageTag("17", 'l');
			}
			ps += t + " ";
		} else if (kind == PositionKind.POSITION) {
			// Position answers are stored zero-based as "column,row"; "2,5" is shown as "3,6", and
			// a value missing either part shows nothing.
			String[] ppos = StringUtil.split(correctAnswers, ',');
			if (ppos.length > 1 && ppos[0].length() > 0 && ppos[1].length() > 0) {
				ps += " \"" + (StringUtil.parseInt(ppos[0], 0) + 1) + "," + (StringUtil.parseInt(ppos[1], 0) + 1) + "\" ";
			}
		} else if (kind == TextKind.TEXT) {
			ps += '"' + correctAnswers + "\" ";
		}
		
		if (correct) html = "";
		String c = "";
		// The number prefix is left out when neither an answer rendering nor a text remains.
		if (ps.length() > 0 || html.length() > 0) {
			c = "(" + (p + 1) + ") ";
		}
		c += ps + html + Layout.lineBreak();
		return c;
	}
	
	/**
	 * Finds the first unused hint tied to this question index and variant slot (-1 for plain
	 * entries), marks it used, counts it in CacheStats and adds its cost; at most one hint is
	 * given per call.
	 */
	private static String giveHint(int qid, int eid, QuizState qs, ParamEntry pe, CachedPage dpage) {
		for (int h = 0; h < qs.hintTypes.length; h++) {
			if (qs.hintTypes[h] != qid || qs.hintIds[h] != eid || qs.hintUsed[h] != 0)
				continue;
			
			qs.hintUsed[h]=1;
			
			CacheStats.incrementHits(qs.key,pe.getHandler().getHint(false,pe),pe.getHandler().getKind(),dpage);
			qs.hintCost+=qs.hintPoints[h];
			return ImageLoader.buildImageTag("350", 'l')+" "+qs.hintTexts[h]+Layout.lineBreak();
		}
		return "";
	}
	
	/**
	 * Only the first position-type entry is checked: the number of its '|'-separated picks must
	 * equal the number of quiz slots that point at its question index.
	 */
	private static boolean hasAnswerCount(QuizState qs, ListCanvas list) {
		//check == count and position count
		String[] posAns=new String[0];
		int realQid=-1;
		IntRef realIndex=null;
		ParamEntry pe=null;
			for(int p=0;p<qs.questionIndexes.length;p++)
			{
				realIndex=new IntRef(-1);
				pe=resolveAnswer(p, realIndex, qs, list);
				
				int p2=p;
				if(realIndex.value>=0)
				{
					p2=realIndex.value;
				}
				if(pe.getHandler().getKind()==PositionKind.POSITION)
				{
					posAns=StringUtil.split(pe.getHandler().getText(false,pe),'|');
					realQid=qs.questionIndexes[p2];
					break;
				}
			}
			// With no position question there is nothing to count, so the check passes.
			if(realQid<0)return true;
			int maxPos = countAnswers(qs, realQid);
			if (posAns.length != maxPos) return false;
			return true;
	}

	/**
	 * Emits one position element for the first position entry, with grid size given as last column
	 * and last row index, followed by one child per position answer in slot order.
	 */
	private static String buildPositionXml(boolean checkCounts, QuizState qs, ListCanvas list) {
		String result="";
		String tag=null;
		String[] vals=new String[0];
		IntRef realIndex=null;
		ParamEntry pe=null;
		for(int p=0;p<qs.questionIndexes.length;p++)
		{
			realIndex=new IntRef(-1);
			pe=resolveAnswer(p, realIndex, qs, list);
			
			int p2=p;
			if(realIndex.value>=0)
			{
				p2=realIndex.value;
			}
			if(pe.getHandler().getKind()==PositionKind.POSITION)
			{
				if(tag==null)
				{
					PositionQuestion pq=(PositionQuestion)pe;
				tag="positionma";
				result+="<"+tag+" g=\""+(pq.grid[0].length-1)+","+(pq.grid.length-1)+"\" i=\""+pe.getHandler().getHint(false, pe)+"\" s=\""+pq.shape+"\" d=\"1\" ca=\""+pq.correctMode+"\" sy=\""+pq.syncMode+"\">";
				}
				vals=StringUtil.appendItem(vals, qs.answers[p2]);
			}
		}
		if(tag==null)return result;
		for(int p=0;p<vals.length;p++)
		{
			result+="<positionprema g=\""+(vals[p])+"\"/>";
		}
		result+="</"+tag+">";
		
		// When the pick count is wrong, a warning line is placed before the position element.
		if(!checkCounts)result=ImageLoader.buildImageTag("303",'l')+' '+ResourceHelper.loadString(ResourceHelper.MSG_POSITION_HINT)+Layout.lineBreak()+result;
		return result;
	}

	/**
	 * Wraps hint text in a message-type page instead of a result page.
	 */
	private static String wrapPage(String html) {
		return "<ps t=\"" + ResourceHelper.getCachedString(ResourceHelper.PS_TYPE_MESSAGE) + "\"><pa>" + html + "</pa></ps>";
	}

	private static int countAnswers(QuizState qs, int realQid) {
		int count = 0;
		for (int i = 0; i < qs.questionIndexes.length; i++) {
			if (qs.questionIndexes[i] == realQid) count++;
		}
		return count;
	}

	/**
	 * A negative hint type marks a general hint not tied to any question; the first unused one is
	 * taken and its cost charged like a question hint.
	 */
	private static String giveFreeHint(QuizState qs, CachedPage dpage) {
		for (int h = 0; h < qs.hintTypes.length; h++) {
			if (qs.hintTypes[h] >= 0 || qs.hintUsed[h] != 0)
				continue;
			
			qs.hintUsed[h]=1;
			
			CacheStats.incrementCount(qs.key, dpage, qs.totalPoints, qs.name);
			qs.hintCost+=qs.hintPoints[h];
			String html=ImageLoader.buildImageTag("350", 'l')+" "+qs.hintTexts[h];
			return html+Layout.lineBreak();
		}
		return "";
	}
	
	/**
	 * Returns null when the task stops being busy before the response body is taken.
	 */
	public static byte[] encodeQuiz(String baseUrl,String url,CachedPage dpagea,DisplayTask task)
	{
		byte[] data=null;
		 HttpRequest hr=null;
		 // A url starting with 'h' is opened as an address; any other is parsed as an id.
		 if (url.charAt(0)=='h') {
				hr=CacheLimits.buildRequest(baseUrl,url,task,true,dpagea);
			} else hr=CacheLimits.openRequestById(baseUrl,task,ComponentFactory.parseId(url),dpagea);
			if(!task.isBusy())return data;
		
		String[] keys = CacheStats.getKeys(dpagea);
		String questionIds="";
		// Each stored key adds four fields named by key, and the keys are joined with '|' for the
		// QUESTIONS field.
		for(int i=0;i<keys.length;i++)
		{
			String key=keys[i];
			RequestBuilder.addFormField("POINTS_"+key, ""+CacheStats.getValue(key, -1, "", dpagea), true, hr);
			RequestBuilder.addFormField("TITLE_"+key, CacheStats.readString(key, dpagea), true, hr);
			RequestBuilder.addFormField("TIME_"+key, ""+CacheStats.getTimestamp(key, dpagea), true, hr);
			RequestBuilder.addFormField("HINTS_"+key, ""+CacheStats.getCount(key, dpagea, -1, ""), true, hr);
			if(questionIds.length()>0)questionIds+='|';
			questionIds+=key;
		}
		if(task.isBusy() && hr!=null)
		{
			RequestBuilder.addFormField("POINTS", ""+CacheStats.totalValues(dpagea), true, hr);
			RequestBuilder.addFormField("MAX_POINTS", ""+CacheStats.totalCounts(dpagea), true, hr);
			RequestBuilder.addFormField("QUESTIONS", questionIds, true, hr);
			RequestBuilder.addFormField("OBJID", dpagea.objectId, true, hr);
			
			HttpRequest chr = CacheLimits.finish(hr);
			if(task.isBusy() && hr!=null)
			{
				data=chr.body;
			}
		}
		return data;
	}

	
}
