/*
 * Stand-in for HTextView 0.1.x (com.hanks.htextview), which no registry here serves: the animation
 * types the app picks.
 */
package com.hanks.htextview;

public enum HTextViewType {
    EVAPORATE, ANVIL
}
