/**
 * Declares an empty public class in the unnamed default package, with no members.
 */
public class Root {
}
