/*
 * Defers lifecycle calls to a delegate of type T that a subclass creates later. Each public
 * lifecycle method wraps its call in an action tagged with a state number (0, 1, 2, 4 or 5). The
 * private a(Bundle, action) runs that action at once when the delegate exists. Otherwise it queues
 * the action, merges the saved Bundle and asks the subclass for a delegate through the abstract
 * a(g). Callback d_3 stores the delegate and replays the queue in arrival order. Before that,
 * teardown methods d, e, f and g trim queued actions instead of forwarding.
 */
package com.google.android.gms.dynamic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.internal.l;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class b_2<T extends com.google.android.gms.dynamic.a_2> {
    /**
     * Stays null until d_3 delivers it; once it is set, every method forwards directly instead of
     * queuing.
     */
    private T a;
    /**
     * Merged saved state kept while waiting, so b(Bundle) can still hand it back; it is dropped
     * once the delegate owns the state.
     */
    private Bundle b;
    private LinkedList<a_2> c;

    private final g<T> d_3 = new g<T>() {
        @Override
        public void a(T value) {
            b_2.this.a = value;
            // Replays in the order the calls arrived, so a create call (state 0) queued before a
            // view request (state 2) runs first.
            for (Iterator iterator = b_2.this.c.iterator(); iterator.hasNext(); ) {
                a_2 pendingAction = (a_2) iterator.next();
                pendingAction.a(b_2.this.a);
            }
            // Clearing stops any action from replaying twice on a later delivery.
            b_2.this.c.clear();
            b_2.this.b = null;
        }
    };

    /**
     * Pops from the tail while the last action's state is at least the given state, e.g. queue [0,
     * 1, 2, 4, 5] with a(2) leaves [0, 1].
     */
    private void a(int state) {
        while (!this.c.isEmpty() && this.c.getLast().a() >= state) {
            this.c.removeLast();
        }
    }

    private void a(Bundle bundle, a_2 pendingAction) {
        if (this.a != null) {
            pendingAction.a(this.a);
            return;
        }
        if (this.c == null) {
            this.c = new LinkedList<a_2>();
        }
        this.c.add(pendingAction);
        if (bundle != null) {
            if (this.b == null) {
                // The first bundle is cloned so later putAll merges never write into the caller's
                // bundle; later keys overwrite earlier ones.
                this.b = (Bundle) bundle.clone();
            } else {
                this.b.putAll(bundle);
            }
        }
        // A creation request is issued every time an action is queued, not just the first time.
        a(this.d_3);
    }

    public static void b(FrameLayout layout) {
        Context context = layout.getContext();
        final int errorCode = com.google.android.gms.common.d.a(context);
        String errorMessage = l.a(context, errorCode, com.google.android.gms.common.d.g(context));
        String resolutionMessage = l.b(context, errorCode);

        LinearLayout linearLayout = new LinearLayout(layout.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // -2 is WRAP_CONTENT for both width and height.
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        layout.addView(linearLayout);

        TextView tv = new TextView(layout.getContext());
        tv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        tv.setText(errorMessage);
        linearLayout.addView(tv);

        // The button appears only when l.b returns non-null text; its click starts the intent from
        // d.b for the same code.
        if (null != resolutionMessage) {
            Button button = new Button(context);
            button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            button.setText(resolutionMessage);
            linearLayout.addView(button);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(com.google.android.gms.common.d.b(errorCode));
                }
            });
        }
    }

    public View a(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        a(savedInstanceState, new a_2() {
            @Override
            public int a() {
                return 2;
            }

            @Override
            public void a(com.google.android.gms.dynamic.a_2 instance) {
                // Removes the placeholder UI added by a(FrameLayout) before inserting the
                // delegate's view.
                frameLayout.removeAllViews();
                frameLayout.addView(b_2.this.a.a(inflater, container, savedInstanceState));
            }
        });
        // When the delegate already existed, the action above has already filled the frame, so the
        // placeholder is added only while waiting.
        if (this.a == null) {
            a(frameLayout);
        }
        return frameLayout;
    }

    public T a() {
        return this.a;
    }

    public void a(final Activity activity, final Bundle attrs, final Bundle savedInstanceState) {
        a(savedInstanceState, new a_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void a(com.google.android.gms.dynamic.a_2 instance) {
                b_2.this.a.a(activity, attrs, savedInstanceState);
            }
        });
    }

    public void a(final Bundle savedInstanceState) {
        a(savedInstanceState, new a_2() {
            @Override
            public int a() {
                return 1;
            }

            @Override
            public void a(com.google.android.gms.dynamic.a_2 instance) {
                b_2.this.a.a(savedInstanceState);
            }
        });
    }

    protected void a(FrameLayout layout) {
        b(layout);
    }

    protected abstract void a(g<T> callback);

    public void b() {
        a(null, new a_2() {
            @Override
            public int a() {
                return 4;
            }

            @Override
            public void a(com.google.android.gms.dynamic.a_2 instance) {
                b_2.this.a.a();
            }
        });
    }

    /**
     * Falls back to the pending merged bundle so state is not lost before creation; with neither,
     * outState is left unchanged.
     */
    public void b(Bundle outState) {
        if (this.a != null) {
            this.a.b(outState);
        } else if (this.b != null) {
            outState.putAll(this.b);
        }
    }

    public void c() {
        a(null, new a_2() {
            @Override
            public int a() {
                return 5;
            }

            @Override
            public void a(com.google.android.gms.dynamic.a_2 instance) {
                b_2.this.a.b();
            }
        });
    }

    /**
     * Drops only the queued state-5 action when no delegate exists yet.
     */
    public void d() {
        if (this.a != null) {
            this.a.c();
        } else {
            a(5);
        }
    }

    public void e() {
        if (this.a != null) {
            this.a.d();
        } else {
            a(4);
        }
    }

    /**
     * Threshold 2 also cancels a pending view action, leaving only create and restore steps.
     */
    public void f() {
        if (this.a != null) {
            this.a.e();
        } else {
            a(2);
        }
    }

    public void g() {
        if (this.a != null) {
            this.a.f();
        } else {
            a(1);
        }
    }

    public void h() {
        if (this.a != null) {
            this.a.g();
        }
    }

    /**
     * a() gives the state rank used by a(int) for trimming; a(instance) does the forwarded work
     * through the enclosing field.
     */
    private interface a_2 {
        int a();

        void a(com.google.android.gms.dynamic.a_2 instance);
    }
}
