/*
 * Bitwise choice: where accumulatorHash has a 1, take messageWord's bit, else keyWord's.
 */
package com.zalvodor.res;

final class ChoiceStep extends AbstractIndexer {
    ChoiceStep() { super(null); }
    int compute(int accumulatorHash, int messageWord, int keyWord) {
        return keyWord ^ (accumulatorHash & (messageWord ^ keyWord));
    }
}
