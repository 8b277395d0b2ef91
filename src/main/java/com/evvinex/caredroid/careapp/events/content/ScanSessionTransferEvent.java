/*
 * Describes one step of a scan session transfer as an int state plus the session, an optional
 * ScanInfo and a progress value. Each static factory fixes the state: ready 0, started 1, progress
 * 2, finished 3, failed 4, cancelled 5, noNetwork 6. Only progress can set a progress other than
 * 0, and only progress and failed(session, info) set info. Because the fields are public and
 * mutable, copy (and clone, which calls it) gives a separate instance to post.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.squareup.otto.Produce;

/**
 * Event with the information needed to track the transfer state of a scan session, including its progress.
 */
public class ScanSessionTransferEvent implements Cloneable {

    public int         state;
    public ScanSession session;
    public ScanInfo    info;
    public int         progress;

    @Override
    public Object clone() {
        // Returns copy's result, so a failed copy yields null rather than throwing.
        return copy();
    }

    /**
     * Leaves info null and progress 0; ready, started, failed(session), finished, cancelled and
     * noNetwork all build through this form.
     */
    private ScanSessionTransferEvent(int state, ScanSession session) {
        this(state, session, null, 0);
    }

    // Always builds a failed event (state 4), whatever state is given.
    private ScanSessionTransferEvent(int failed, ScanSession session, ScanInfo info) {
        this(4, session, info, 0);
    }

    private ScanSessionTransferEvent(int state, ScanSession session, ScanInfo info, int progress) {
        this.state = state;
        this.session = session;
        this.info = info;
        this.progress = progress;
    }


    @Produce
    public static ScanSessionTransferEvent ready(ScanSession session) {
        return new ScanSessionTransferEvent(0, session);
    }

    @Produce
    public static ScanSessionTransferEvent started(ScanSession session) {
        return new ScanSessionTransferEvent(1, session);
    }

    @Produce
    public static ScanSessionTransferEvent progress(ScanSession session, ScanInfo info, int progress) {
        return new ScanSessionTransferEvent(2, session, info, progress);
    }

    @Produce
    public static ScanSessionTransferEvent failed(ScanSession session, ScanInfo info) {
        return new ScanSessionTransferEvent(4, session, info);
    }

    @Produce
    public static ScanSessionTransferEvent failed(ScanSession session) {
        // Goes through the two-argument constructor, so the state is 4 with info null and progress
        // 0, the same state as failed(session, info).
        return new ScanSessionTransferEvent(4, session);
    }

    @Produce
    public static ScanSessionTransferEvent finished(ScanSession session) {
        return new ScanSessionTransferEvent(3, session);
    }

    @Produce
    public static ScanSessionTransferEvent cancelled(ScanSession session) {
        return new ScanSessionTransferEvent(5, session);
    }

    @Produce
    public static ScanSessionTransferEvent noNetwork(ScanSession session) {
        return new ScanSessionTransferEvent(6, session);
    }

    /**
     * Shortcut for cloning event in order to be able to send it.
     * @return copy of the transferEvent, can be null if copy fail!
     */
    public final ScanSessionTransferEvent copy() {
        ScanSessionTransferEvent copy = null;
        try {
            // Object.clone copies fields one by one, so the copy shares the same ScanSession and
            // ScanInfo objects; only state and progress are independent of the original.
            copy = (ScanSessionTransferEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public String toString() {
        // Only state and progress are printed; session and info are left out of the text.
        return "ScanSessionTransfertServiceEvent{" +
                "mState=" + state +
                ", mProgress=" + progress +
                '}';
    }
}
