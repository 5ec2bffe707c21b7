package com.zalvodor.res;

final class MajorityStep extends AbstractIndexer {
    MajorityStep() { super(null); }
    int compute(int accumulatorHash, int messageWord, int keyWord) {
        // Gives the bitwise majority of the three inputs: messageWord where it agrees with the
        // accumulator, keyWord otherwise.
        return messageWord ^ (keyWord & (accumulatorHash ^ messageWord));
    }
}
