import javax.media.j3d.BranchGroup;

/**
 * A NullNode is a BranchGroup with two capabilities: ALLOW_DETACH
 * and ALLOW_CHILDREN_READ set.
 */
public class NullNode extends BranchGroup
{
  /**
   * Detachable, with children readable, so it can be removed from a live scene graph.
   */
  NullNode()
  {
    setCapability(BranchGroup.ALLOW_DETACH);
    setCapability(BranchGroup.ALLOW_CHILDREN_READ);
  }
}
