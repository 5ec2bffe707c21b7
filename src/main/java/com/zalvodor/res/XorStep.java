/*
 * Each result bit is 1 where an odd count of input bits are.
 */
package com.zalvodor.res;

final class XorStep extends AbstractIndexer {
    XorStep() { super(null); }
    int compute(int accumulatorHash, int messageWord, int keyWord) {
        return accumulatorHash ^ messageWord ^ keyWord;
    }
}
