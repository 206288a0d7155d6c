/*
 * Builds state-dependent drawables and text color lists from resource ids or color strings, so a
 * view shows one look when pressed, another when focused and a third otherwise. Every builder
 * lists pressed first, focused second and the catch-all state last, because Android uses the first
 * entry whose states match.
 */
package es.galdaro.pmandroidutils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class DrawableUtils {
    public static StateListDrawable buildSelectorWithResources(Context context, int normal, int pressed, int focused) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed},
                context.getResources().getDrawable(pressed));
        states.addState(new int[] {android.R.attr.state_focused},
                context.getResources().getDrawable(focused));
        // The empty state array matches any state, so it must stay after the pressed and focused
        // entries or it would hide them.
        states.addState(new int[] { },
                context.getResources().getDrawable(normal));
        return states;
    }


    public static StateListDrawable buildSelectorWithColorStrings(String colorNormal, String colorPressed, String colorFocused) {
        StateListDrawable states = new StateListDrawable();
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // text it cannot parse, so one bad argument fails the whole call.
        states.addState(new int[] {android.R.attr.state_pressed},
                new ColorDrawable(Color.parseColor(colorPressed)));
        states.addState(new int[] {android.R.attr.state_focused},
                new ColorDrawable(Color.parseColor(colorFocused)));
        states.addState(StateSet.WILD_CARD,
                new ColorDrawable(Color.parseColor(colorNormal)));
        return states;
    }


    public static ColorStateList buildColorStateListFromResources(Context context, int normal, int pressed) {
        int[][] states_textview =  new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_focused},
                StateSet.WILD_CARD
        };
        // The pressed color is reused for the focused state, so only two colors are needed for the
        // three entries.
        int[] colors = new int[] {
                context.getResources().getColor(pressed),
                context.getResources().getColor(pressed),
                context.getResources().getColor(normal)
        };
        return new ColorStateList(states_textview, colors);
    }


    /**
     * The string counterpart of the resource version, with the same mapping of the pressed color
     * onto the focused state.
     */
    public static ColorStateList buildColorStateListFromStrings(String colorNormal, String colorPressed) {
        int[][] states_textview =  new int[][] {
                new int[] {android.R.attr.state_pressed},
                new int[] {android.R.attr.state_focused},
                StateSet.WILD_CARD
        };
        int[] colors = new int[] {
                Color.parseColor(colorPressed),
                Color.parseColor(colorPressed),
                Color.parseColor(colorNormal)
        };
        return new ColorStateList(states_textview, colors);
    }


}
