/*
 * Receives the outcome of AgreementDialog's confirm button: agree when both boxes are checked,
 * disagree otherwise.
 */
package com.minozo.sgkoreasdk.agreement;

public interface AgreementListener {
    void agree();

    void disagree();
}
