package rendering;

import requests.RenderRequest;

/** Something that carries a render request. */
public interface RequestSource {
    RenderRequest getRequest();
}
