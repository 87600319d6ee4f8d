/*
 * Empty request parameter type for the super-admin check; its annotation supplies the request name
 * and URL builder class.
 */
package com.quavatro.cyvozo.business.superadmin.model

import com.quavatro.cyvozo.mechanism.http.build.InkeURLBuilder
import com.quavatro.cyvozo.network.builder.URLBuilder
import com.quavatro.cyvozo.network.http.param.ParamEntity

@URLBuilder.RequestConfig(name = "SUPER_CHECK", builder = InkeURLBuilder::class)
internal class SuperAdminParam : ParamEntity()
