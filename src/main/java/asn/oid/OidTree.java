/*
 * Defines a fixed tree of ASN.1 object identifiers, all descending from one base identifier. Each
 * constant is built from an earlier one with Bouncy Castle's branch, which appends one or more
 * dot-separated arcs. The constant's name spells out the arcs added below ROOT. Interface fields
 * are initialised in textual order, so a parent constant must be declared before any child that
 * branches from it. Some constants are plain aliases that share the same instance as the
 * identifier they name.
 */
package asn.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidTree
{
    /**
     * Base of every identifier in the tree. The string must be a valid dotted OID, or construction
     * fails when the interface is first initialised and no constant here can be used.
     */
    public static final ASN1ObjectIdentifier ROOT = new ASN1ObjectIdentifier("1.3.6.1.4.1.22554");

    public static final ASN1ObjectIdentifier ROOT_1 = ROOT.branch("1");
    public static final ASN1ObjectIdentifier ROOT_1_1 = ROOT_1.branch("1");
    /**
     * There is no ROOT_1_2 constant. Passing "2.1" to branch adds two arcs at once, so this yields
     * 1.3.6.1.4.1.22554.1.2.1 directly from ROOT_1.
     */
    public static final ASN1ObjectIdentifier ROOT_1_2_1 = ROOT_1.branch("2.1");
    public static final ASN1ObjectIdentifier ROOT_1_2_2 = ROOT_1.branch("2.2");
    public static final ASN1ObjectIdentifier ROOT_1_2_3 = ROOT_1.branch("2.3");
    public static final ASN1ObjectIdentifier ROOT_1_2_4 = ROOT_1.branch("2.4");
    /**
     * These two must stay after ROOT_1_1, since they branch from it rather than from ROOT_1.
     */
    public static final ASN1ObjectIdentifier ROOT_1_1_1 = ROOT_1_1.branch("1");
    public static final ASN1ObjectIdentifier ROOT_1_1_2 = ROOT_1_1.branch("2");
    public static final ASN1ObjectIdentifier ROOT_1_2_1_1 = ROOT_1_2_1.branch("1");
    public static final ASN1ObjectIdentifier ROOT_1_2_1_2 = ROOT_1_2_1.branch("2");

    /**
     * Arc pairs under ROOT_1_1_2. For example, branch("1.22") appends .1.22, giving
     * 1.3.6.1.4.1.22554.1.1.2.1.22. The same three suffixes repeat under ROOT_1_2_1_2 below.
     */
    public static final ASN1ObjectIdentifier ROOT_1_1_2_1_2 = ROOT_1_1_2.branch("1.2");
    public static final ASN1ObjectIdentifier ROOT_1_1_2_1_22 = ROOT_1_1_2.branch("1.22");
    public static final ASN1ObjectIdentifier ROOT_1_1_2_1_42 = ROOT_1_1_2.branch("1.42");
    public static final ASN1ObjectIdentifier ROOT_1_2_1_2_1_2 = ROOT_1_2_1_2.branch("1.2");
    public static final ASN1ObjectIdentifier ROOT_1_2_1_2_1_22 = ROOT_1_2_1_2.branch("1.22");
    public static final ASN1ObjectIdentifier ROOT_1_2_1_2_1_42 = ROOT_1_2_1_2.branch("1.42");

    /**
     * Second main branch. Its children are grouped by a middle arc from 1 to 4, each group with
     * numbered leaves.
     */
    public static final ASN1ObjectIdentifier ROOT_2 = ROOT.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_1 = ROOT_2.branch("1");
    public static final ASN1ObjectIdentifier ROOT_2_1_1 = ROOT_2_1.branch("1");
    public static final ASN1ObjectIdentifier ROOT_2_1_2 = ROOT_2_1.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_1_3 = ROOT_2_1.branch("3");
    public static final ASN1ObjectIdentifier ROOT_2_2 = ROOT_2.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_2_1 = ROOT_2_2.branch("1");
    public static final ASN1ObjectIdentifier ROOT_2_2_2 = ROOT_2_2.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_2_3 = ROOT_2_2.branch("3");
    public static final ASN1ObjectIdentifier ROOT_2_2_4 = ROOT_2_2.branch("4");
    public static final ASN1ObjectIdentifier ROOT_2_2_5 = ROOT_2_2.branch("5");
    public static final ASN1ObjectIdentifier ROOT_2_2_6 = ROOT_2_2.branch("6");
    public static final ASN1ObjectIdentifier ROOT_2_2_7 = ROOT_2_2.branch("7");
    public static final ASN1ObjectIdentifier ROOT_2_2_8 = ROOT_2_2.branch("8");
    public static final ASN1ObjectIdentifier ROOT_2_3 = ROOT_2.branch("3");
    public static final ASN1ObjectIdentifier ROOT_2_3_1 = ROOT_2_3.branch("1");
    public static final ASN1ObjectIdentifier ROOT_2_3_2 = ROOT_2_3.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_3_3 = ROOT_2_3.branch("3");
    public static final ASN1ObjectIdentifier ROOT_2_3_4 = ROOT_2_3.branch("4");
    public static final ASN1ObjectIdentifier ROOT_2_3_5 = ROOT_2_3.branch("5");
    public static final ASN1ObjectIdentifier ROOT_2_3_6 = ROOT_2_3.branch("6");
    public static final ASN1ObjectIdentifier ROOT_2_3_7 = ROOT_2_3.branch("7");
    public static final ASN1ObjectIdentifier ROOT_2_3_8 = ROOT_2_3.branch("8");

    /**
     * Each alias holds the very same object as its target, so both == and equals match. Changing
     * an alias means pointing it at another constant, not building a new identifier.
     */
    public static final ASN1ObjectIdentifier ROOT_2_2_1_ALIAS = ROOT_2_2_1;
    public static final ASN1ObjectIdentifier ROOT_2_2_2_ALIAS = ROOT_2_2_2;
    public static final ASN1ObjectIdentifier ROOT_2_2_3_ALIAS = ROOT_2_2_3;
    public static final ASN1ObjectIdentifier ROOT_2_2_4_ALIAS = ROOT_2_2_4;
    public static final ASN1ObjectIdentifier ROOT_2_3_1_ALIAS = ROOT_2_3_1;
    public static final ASN1ObjectIdentifier ROOT_2_3_2_ALIAS = ROOT_2_3_2;
    public static final ASN1ObjectIdentifier ROOT_2_3_7_ALIAS = ROOT_2_3_7;
    public static final ASN1ObjectIdentifier ROOT_2_3_8_ALIAS = ROOT_2_3_8;

    public static final ASN1ObjectIdentifier ROOT_2_4 = ROOT_2.branch("4");
    public static final ASN1ObjectIdentifier ROOT_2_4_1 = ROOT_2_4.branch("1");
    public static final ASN1ObjectIdentifier ROOT_2_4_2 = ROOT_2_4.branch("2");
    public static final ASN1ObjectIdentifier ROOT_2_4_3 = ROOT_2_4.branch("3");
    public static final ASN1ObjectIdentifier ROOT_2_4_4 = ROOT_2_4.branch("4");
    public static final ASN1ObjectIdentifier ROOT_2_4_5 = ROOT_2_4.branch("5");
    /**
     * Leaf arcs here jump from 5 to 11. The arc number is part of the identifier value, so
     * renumbering gives an OID that no longer equals one built from the old number.
     */
    public static final ASN1ObjectIdentifier ROOT_2_4_11 = ROOT_2_4.branch("11");
    public static final ASN1ObjectIdentifier ROOT_2_4_12 = ROOT_2_4.branch("12");

    /**
     * Two further branches, each with a single child.
     */
    public static final ASN1ObjectIdentifier ROOT_3 = ROOT.branch("3");
    public static final ASN1ObjectIdentifier ROOT_3_1 = ROOT_3.branch("1");
    public static final ASN1ObjectIdentifier ROOT_4 = ROOT.branch("4");
    public static final ASN1ObjectIdentifier ROOT_4_1 = ROOT_4.branch("1");

}
