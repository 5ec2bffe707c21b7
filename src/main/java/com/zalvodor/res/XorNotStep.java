/*
 * XORs messageWord with accumulatorHash OR the bitwise complement of keyWord.
 */
package com.zalvodor.res;

final class XorNotStep extends AbstractIndexer {
    XorNotStep() { super(null); }
    int compute(int accumulatorHash, int messageWord, int keyWord) {
        return messageWord ^ (accumulatorHash | ~keyWord);
    }
}
