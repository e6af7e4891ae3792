/*
 * Snaps a scroll offset to evenly spaced positions at i * spacing. update is called each frame:
 * while dragging, the offset follows the drag from the selected position. On release it picks a
 * neighbouring position or the current one, and states 1 and 2 then ease the offset there before
 * making that position the selection. getItemOffset gives each item's place relative to the
 * offset.
 */
package com.renrolia.sweetandbubbleads.ui;

public final class SnapScroller
{
  // 0 = idle or dragging, 1 = snapping towards a lower offset, 2 = snapping towards a higher offset
  private int state = 0;
  private float velocity;
  private float previousOffset;
  private float offset;
  private boolean dragging;
  /**
   * Target position; it differs from selected only while a snap is running.
   */
  private int index;
  private float[] positions;
  private float spacing;
  private int selected = 0;
  private boolean circular = false;
  /**
   * Last accepted touch identifier, reset to 0 when a release moves to another position.
   */
  private int touchId;
  
  public SnapScroller(int positionCount, float itemSpacing)
  {
    this.positions = new float[positionCount];
    this.spacing = itemSpacing;
    this.velocity = this.spacing;
    for (int i = 0; i < positionCount; i++) {
      this.positions[i] = (i * this.spacing);
    }
    this.offset = this.positions[0];
    this.state = 0;
  }
  
  public final int getSelected()
  {
    return this.selected;
  }
  
  /**
   * With spacing 100 and offset 30, item 1 is at 70.
   */
  public final int getItemOffset(int item)
  {
    return (int)(this.positions[item] - this.offset);
  }
  
  public final void update(float dragStart, float currentDrag, int deltaTime, boolean isDragging, int touchIdentifier)
  {
    switch (this.state)
    {
    case 0: 
      // A drag sample is applied only when its identifier differs from the stored one, so each new
      // value is used once.
      if ((isDragging) && (this.touchId != touchIdentifier))
      {
        this.previousOffset = this.offset;
        // The offset is the selected position plus the whole drag distance, not a running sum;
        // previousOffset keeps the prior value to measure speed on release.
        this.offset = (this.positions[this.selected] + (currentDrag - dragStart));
        this.touchId = touchIdentifier;
        this.dragging = true;
        if (!this.circular)
        {
          // Dragging past either end only moves a quarter of the distance
          if ((this.offset > this.positions[this.selected]) && (this.index >= this.positions.length - 1)) {
            this.offset = (this.positions[this.selected] + (currentDrag - dragStart) / 4.0F);
          }
          if ((this.offset < this.positions[this.selected]) && (this.index <= 0)) {
            this.offset = (this.positions[this.selected] + (currentDrag - dragStart) / 4.0F);
          }
        }
      }
      if ((!isDragging) && (this.dragging)) {
        if (this.offset > this.positions[this.selected])
        {
          boolean canScrollForward = (this.index < this.positions.length - 1) || (this.circular);
          float dragDistance = this.previousOffset - this.offset;
          // The last step's movement times 25 lowers the half-spacing threshold. With spacing 100,
          // offset 30 and a 4-unit last step, the threshold is 50 - 100 = -50, so it advances.
          // With no movement, 30 < 50 and it springs back with velocity 30.
          float dragSpeed = Math.abs(dragDistance) * 25.0F;
          if ((canScrollForward) && (this.offset > this.positions[this.selected] + this.spacing / 2.0F - dragSpeed))
          {
            if (this.index < this.positions.length - 1)
            {
              this.index += 1;
              // The velocity is the distance left, e.g. 100 - 30 = 70.
              this.velocity = (this.spacing - Math.abs(this.positions[this.selected] - Math.abs(this.offset)));
            }
            else
            {
              this.index = 0;
              this.offset = (-this.spacing);
              this.velocity = this.spacing;
            }
            this.state = 2;
            this.touchId = 0;
          }
          else
          {
            this.state = 1;
            this.velocity = Math.abs(this.positions[this.selected] - Math.abs(this.offset));
          }
        }
        else if (this.offset < this.positions[this.selected])
        {
          boolean canScrollBack = (this.index > 0) || (this.circular);
          float dragDistance = this.previousOffset - this.offset;
          float dragSpeed = Math.abs(dragDistance) * 25.0F;
          if ((canScrollBack) && (this.offset < this.positions[this.selected] - this.spacing / 2.0F + dragSpeed))
          {
            if (this.index > 0)
            {
              this.index -= 1;
              this.velocity = (this.spacing - Math.abs(this.positions[this.selected] - Math.abs(this.offset)));
            }
            else
            {
              this.index = (this.positions.length - 1);
              this.offset = (this.positions[(this.positions.length - 1)] + this.spacing);
              this.velocity = this.spacing;
            }
            this.state = 1;
            this.touchId = 0;
          }
          else
          {
            this.state = 2;
            this.velocity = Math.abs(this.positions[this.selected] - Math.abs(this.offset));
          }
        }
        this.dragging = false;
      }
      break;
    case 1: 
      if (this.offset > this.positions[this.index])
      {
        // Each frame moves velocity / 6 times deltaTime plus 1, so the step shrinks but never goes
        // below 1. Arrival snaps exactly and restores the velocity to spacing.
        float deceleration = this.velocity / 6.0F * deltaTime;
        this.velocity -= deceleration;
        this.offset -= deceleration + 1.0F;
        if (this.offset <= this.positions[this.index])
        {
          this.offset = this.positions[this.index];
          this.velocity = this.spacing;
          this.state = 0;
          this.selected = this.index;
        }
      }
      break;
    case 2: 
      if (this.offset < this.positions[this.index])
      {
        float deceleration = this.velocity / 6.0F * deltaTime;
        this.velocity -= deceleration;
        this.offset += deceleration + 1.0F;
        if (this.offset >= this.positions[this.index])
        {
          this.velocity = this.spacing;
          this.offset = this.positions[this.index];
          this.state = 0;
          this.selected = this.index;
        }
      }
      break;
    }
  }
}
