/*
 * Holds three values of unrelated types; Lombok generates the accessors and both constructors, and
 * unset fields stay null.
 */
package cz.jalsanex.spagetka.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Mutable holder of three values.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Triple<A, B, C> {
    private A first;
    private B second;
    private C third;
}
