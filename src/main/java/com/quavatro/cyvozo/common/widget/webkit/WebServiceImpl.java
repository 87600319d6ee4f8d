/*
 * Empty WebService implementation that the module initializer registers as that service.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebService;

public class WebServiceImpl implements WebService {

}
