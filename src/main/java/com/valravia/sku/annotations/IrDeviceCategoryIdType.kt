/*
 * Member-less marker annotation kept only in source, so nothing can read it at runtime.
 */
package com.valravia.sku.annotations

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER)
annotation class IrDeviceCategoryIdType
