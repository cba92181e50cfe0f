// Stand-in for Minecraft's class of this name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    public Level level;
    private final float width;
    private final float height;
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    public boolean invisible, noGravity, shiftKeyDown;

    /**
     * Size is passed in directly here; Minecraft takes an entity type that holds the dimensions.
     */
    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_146870_() {
        level.entities.remove(this);
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public void m_6027_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_6027_(x, y, z);
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20182_().m_82546_(other.m_20182_()).m_82556_());
    }

    public AABB m_20191_() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public void m_20256_(Vec3 movement) {
        deltaMovement = movement;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * Uses 0.85 of the height; in Minecraft players and other entities set their own eye height.
     */
    public Vec3 m_146892_() {
        return new Vec3(x, y + height * 0.85, z);
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public float m_20206_() {
        return height;
    }

    /**
     * A new object on each call, where Minecraft returns the level's shared one.
     */
    public DamageSources m_269291_() {
        return new DamageSources();
    }

    public void m_183634_() {
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    public void m_213846_(Component message) {
    }

    /**
     * Only the class name; Minecraft's also gives the name, id, level and coordinates.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
