/*
 * Abstract int computation from three ints; the constructor ignores its owner argument.
 */
package com.zalvodor.res;

abstract class AbstractIndexer {
	AbstractIndexer(Object owner) {
	}
	abstract int compute(int maxIndex, int total, int hash);
}
