/*
 * Exercises the shared ActivityManager stack under Robolectric. push builds a real created
 * activity and registers it, and each test then checks which activities a finish or remove call
 * marks as finishing, which one is on top, and the size. The manager is one process-wide instance,
 * so emptyStack clears it before every test and each test starts from an empty stack.
 */
package com.lanbenia.shiwu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {

    public static class A extends Activity {
    }

    public static class B extends Activity {
    }

    private final ActivityManager am = ActivityManager.getInstance();

    private Activity push(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).create().get();
        am.addActivity(activity);
        return activity;
    }

    @Before
    public void emptyStack() {
        am.finishAllActivity();
    }

    @Test
    public void topTargetAndRemove() throws Exception {
        // With an empty stack getTopActivity is expected to throw; any exception type passes, and
        // fail runs only if the call returns normally.
        try {
            am.getTopActivity();
            fail("empty stack has no top");
        } catch (Exception expected) {
        }
        // From bottom to top the stack is a1, b1, a2, b2; alternating the classes gives the
        // class-based calls a match both at the top and deeper down.
        Activity a1 = push(A.class), b1 = push(B.class), a2 = push(A.class), b2 = push(B.class);
        assertSame(b2, am.getTopActivity());
        am.finishTopActivity();
        assertTrue(b2.isFinishing());
        assertSame(a2, am.getTopActivity());

        // Only the topmost A (a2) is finished; a1 stays, and b1 becomes the top.
        am.finishTopTargetActivityClass(A.class);
        assertTrue(a2.isFinishing());
        assertFalse(a1.isFinishing());
        assertSame(b1, am.getTopActivity());

        // removeActivity only drops b1 from the stack and leaves it running, unlike the finish
        // calls.
        am.removeActivity(b1);
        assertFalse(b1.isFinishing());
        assertSame(a1, am.getTopActivity());
        am.finishTargetActivity(a1);
        assertTrue(a1.isFinishing());
        assertEquals(0, am.size());
    }

    @Test
    public void finishByClassOthersAndAboveTarget() throws Exception {
        Activity a1 = push(A.class), b1 = push(B.class), a2 = push(A.class), b2 = push(B.class);
        // Everything above the lowest A is finished (b1, a2, b2), and a1 is kept, which gives the
        // asserted size of 1.
        am.finishAllTopTargetActivityClass(A.class);
        assertTrue(b1.isFinishing() && a2.isFinishing() && b2.isFinishing());
        assertFalse(a1.isFinishing());
        assertEquals(1, am.size());

        Activity b3 = push(B.class), a3 = push(A.class), b4 = push(B.class);
        // The stack is now a1, b3, a3, b4, so finishing every non-B entry leaves b3 and b4, with
        // b4 still on top.
        am.finishAllOtherTargetActivityClass(B.class);
        assertTrue(a1.isFinishing() && a3.isFinishing());
        assertEquals(2, am.size());
        assertSame(b4, am.getTopActivity());

        // Finishes every entry except b3, here just b4, and leaves b3 running.
        am.finishOtherActivity(b3);
        assertTrue(b4.isFinishing());
        assertFalse(b3.isFinishing());
        Activity a4 = push(A.class);
        am.finishAllTargetActivityClass(A.class);
        assertTrue(a4.isFinishing());
        assertSame(b3, am.getTopActivity());
        am.finishAllActivity();
        assertTrue(b3.isFinishing());
        assertEquals(0, am.size());
    }
}
