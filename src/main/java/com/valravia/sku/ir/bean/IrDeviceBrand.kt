/*
 * Brand record that arrives as JSON and can pass between Android components as a Parcelable.
 * cnSpell lives outside the constructor, so it is left out of equality but still carried through
 * the parcel.
 */
package com.valravia.sku.ir.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class IrDeviceBrand(
        @SerializedName("category_id") var categoryId: Int,
        @SerializedName("id") var id: Int,
        @SerializedName("name") var name: String
) : Parcelable {
    /**
     * Because this is not a constructor property, copy and the component functions leave it out.
     */
    var cnSpell = ""

    override fun toString(): String {
        return "IrDeviceBrand{categoryId = $categoryId, id = $id, name = $name, cnSpell = $cnSpell}"
    }

    override fun equals(other: Any?): Boolean {
        if (other == null || other !is IrDeviceBrand) return false
        return categoryId == other.categoryId && id == other.id && name == other.name
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals; categoryId 2 and id 5 give 6 + 10 + name.hashCode().
        return categoryId * 3 + id * 2 + name.hashCode()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // A null dest writes nothing, and the write order here must match the reads in
        // createFromParcel exactly.
        dest?.let {
            it.writeInt(categoryId)
            it.writeInt(id)
            it.writeString(name)
            it.writeString(cnSpell)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IrDeviceBrand> {
            override fun createFromParcel(source: Parcel?): IrDeviceBrand? {
                return source?.let {
                    val categoryId = it.readInt()
                    val id = it.readInt()
                    // This throws if the parcel holds a null string where name or cnSpell should
                    // be.
                    val name = it.readString()!!
                    val cnSpell = it.readString()!!

                    IrDeviceBrand(categoryId, id, name).apply {
                        this.cnSpell = cnSpell
                    }
                }
            }

            override fun newArray(size: Int): Array<IrDeviceBrand?> {
                val array = arrayOfNulls<IrDeviceBrand>(size)
                // Each slot gets a placeholder brand instead of staying null.
                for (index in 0 until size) {
                    array[index] = IrDeviceBrand(0, 0, "")
                }
                return array
            }
        }
    }
}
